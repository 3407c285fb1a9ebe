/*
 * Menu item settings that locate an object by UUID, numeric id and ref, together with its owning
 * model's UUID and web id and a list of ctx strings. Unknown JSON properties are ignored, and the
 * owning model web id is read from JSON under the name owningModelRef. The ctx list is copied on
 * the way in and on the way out, so callers never hold the internal list.
 */
package se.pelrabex.live.web.dto.pages.layout.menuitemsettings;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemSettingsDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PagesObjectMenuItemSettingsDto implements PagesMenuItemSettingsDto {

    private static final Logger LOG = Logger.getLogger(PagesObjectMenuItemSettingsDto.class.getName());

    private UUID objectUuid;
    /**
     * Kept as a String, unlike objectUuid, so no UUID parsing happens here.
     */
    private String owningModelUUID;

    /**
     * Defaults to 0 when never set; a primitive long cannot be null.
     */
    private long objectId = 0L;
    private String objectRef;
    private String owningModelWebId;
    private final List<String> ctx = new ArrayList<>();

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getObjectRef() {
        return objectRef;
    }

    public void setObjectRef(String objectRef) {
        this.objectRef = objectRef;
    }

    public UUID getObjectUuid() {
        return objectUuid;
    }

    public void setObjectUuid(UUID objectUuid) {
        this.objectUuid = objectUuid;
    }

    public String getOwningModelWebId() {
        return owningModelWebId;
    }

    /**
     * JSON input supplies this value under the name owningModelRef.
     */
    @JsonProperty("owningModelRef")
    public void setOwningModelWebId(String owningModelWebId) {
        this.owningModelWebId = owningModelWebId;
    }

    public String getOwningModelUUID() {
        return owningModelUUID;
    }

    public void setOwningModelUUID(String owningModelUUID) {
        this.owningModelUUID = owningModelUUID;
    }

    /**
     * List.copyOf returns an unmodifiable copy and throws NullPointerException if any stored entry
     * is null.
     */
    public List<String> getCtx() {
        return List.copyOf(ctx);
    }

    /**
     * Replaces the contents in place; a null list throws NullPointerException after the old
     * entries are cleared.
     */
    public void setCtx(List<String> ctx) {
        this.ctx.clear();
        this.ctx.addAll(ctx);
    }

    @Override
    public String toString() {
        return "ObjectMenuItemSettingsDto{" +
            "objectUuid='" + objectUuid + '\'' +
            ", owningModelUUID='" + owningModelUUID + '\'' +
            ", objectId=" + objectId +
            ", owningModelWebId='" + owningModelWebId + '\'' +
            ", ctx=" + ctx +
            '}';
    }
}
