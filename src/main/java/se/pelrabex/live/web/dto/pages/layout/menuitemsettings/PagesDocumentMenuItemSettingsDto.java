/*
 * Identifies a document for a menu item by UUID, source and id, and carries a list of ctx strings.
 * It can be built empty, from the three values directly, or from a PagesDocumentIdDto, whose
 * encode() result becomes the UUID.
 */
package se.pelrabex.live.web.dto.pages.layout.menuitemsettings;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemSettingsDto;
import se.pelrabex.live.web.dto.pages.store.PagesDocumentIdDto;

public class PagesDocumentMenuItemSettingsDto implements PagesMenuItemSettingsDto{

    private UUID documentUuid;
    private String source;
    private String id;

    private final List<String> ctx = new ArrayList<>();

    public PagesDocumentMenuItemSettingsDto() {
    }

    public PagesDocumentMenuItemSettingsDto(UUID uuid, String source, String id) {
        this.documentUuid = uuid;
        this.source = source;
        this.id = id;
    }

    /**
     * Delegates to the three-argument constructor; a null id throws NullPointerException at the
     * encode() call.
     */
    public PagesDocumentMenuItemSettingsDto(PagesDocumentIdDto id) {
        this(id.encode(), id.getSource(), id.getId());
    }

    public UUID getDocumentUuid() {
        return documentUuid;
    }

    public void setDocumentUuid(UUID documentUuid) {
        this.documentUuid = documentUuid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored list itself, not a copy, so callers change ctx entries through it; there
     * is no setter.
     */
    public List<String> getCtx() {
        return ctx;
    }
}
