/*
 * Snapshot of one backend model for the model tree: its UUID, web id, prefix and localized titles,
 * serialized with null fields left out.
 */
package se.pelrabex.live.web.dto.pages.live;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;

/**
 * One model in the model tree. The titles are a copy, so adding prefixes leaves the model as it
 * was.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagesTreeModelNodeDto {

    private final UUID id;
    private final String webId;
    private final Map<MtbLiveLocaleDto, String> titles;
    private final String prefix;

    public PagesTreeModelNodeDto(MtbLiveModelDto model) {
        this.id = model.getUuid();
        this.webId = model.getWebId();
        // The titles map is copied, so changes made here do not reach the model's own map; a model
        // whose titles map is null makes this constructor throw NullPointerException.
        this.titles = new HashMap<>(model.getTitles());
        this.prefix = model.getPrefix();
    }

    public UUID getId() {
        return id;
    }

    public String getWebId() {
        return webId;
    }

    /**
     * Returns the mutable copy itself, so an edit through this getter changes what gets
     * serialized.
     */
    public Map<MtbLiveLocaleDto, String> getTitles() {
        return titles;
    }

    public String getPrefix() {
        return prefix;
    }
}
