/*
 * Builds a read-only JSON summary of an object from an MtbLiveObjectDto, carrying its type, UUID,
 * web id, titles, prefix and owning model reference. Its icon key comes from the object variant,
 * not from its type, and Jackson leaves out any field that is null.
 */
package se.pelrabex.live.web.dto.pages;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;
import java.util.UUID;

import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveObjectDto;

@JsonInclude(value= JsonInclude.Include.NON_NULL)
public class PagesObjectSummaryDto {
    
    private final String type;
    private final UUID uuid;
    private final String webId;
    /**
     * Holds the map returned by obj.getTitles() as is; this class makes no copy of it.
     */
    private final Map<MtbLiveLocaleDto, String> titles;
    private final String icon;
    private final String prefix;
    private final String owningModelRef;

    public PagesObjectSummaryDto(MtbLiveObjectDto obj) {
        this.type = obj.getType();
        this.uuid = obj.getUuid();
        this.titles = obj.getTitles();
        // The icon key is built from the variant, so variant "circle" gives "icon:symbol/circle";
        // a null variant gives "icon:symbol/null".
        this.icon = "icon:symbol/" + obj.getVariant();
        this.prefix = obj.getPrefix();
        this.webId = obj.getWebId();
        this.owningModelRef = obj.getOwningModelRef();
    }

    public String getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getWebId() {
        return webId;
    }

    public Map<MtbLiveLocaleDto, String> getTitles() {
        return titles;
    }

    public String getIcon() {
        return icon;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getOwningModelRef() {
        return owningModelRef;
    }

    @Override
    public String toString() {
        return "PagesObjectSummaryDto{"
                + "type='" + type + '\''
                + ", uuid=" + uuid
                + ", webId='" + webId + '\''
                + ", titles=" + titles
                + ", icon='" + icon + '\''
                + ", prefix='" + prefix + '\''
                + ", owningModelRef='" + owningModelRef + '\''
                +'}';
    }
}
