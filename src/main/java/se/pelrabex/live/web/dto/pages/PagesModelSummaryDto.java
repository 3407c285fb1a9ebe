/*
 * Builds a read-only JSON summary of a model from an MtbLiveModelDto, copying its type, UUID, web
 * id, titles and prefix and deriving an icon key from the type. Jackson leaves out any field that
 * is null.
 */
package se.pelrabex.live.web.dto.pages;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Map;
import java.util.UUID;

import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;

@JsonInclude(value= JsonInclude.Include.NON_NULL)
public class PagesModelSummaryDto {
    
    private final String type;
    private final UUID uuid;
    private final String webId;
    /**
     * Holds the map returned by model.getTitles() as is; this class makes no copy of it.
     */
    private Map<MtbLiveLocaleDto, String> titles;
    private final String icon;
    private final String prefix;

    public PagesModelSummaryDto(MtbLiveModelDto model) {
        this.type = model.getType();
        this.uuid = model.getUuid();
        this.titles = model.getTitles();
        // The icon key is derived from the model type, so type "process" gives
        // "icon:model/process"; a null type gives "icon:model/null" through string concatenation.
        this.icon = "icon:model/" + model.getType();
        this.prefix = model.getPrefix();
        this.webId = model.getWebId();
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

    @Override
    public String toString() {
        return "PagesModelSummaryDto{"
                + "type='" + type + '\''
                + ", uuid=" + uuid
                + ", webId='" + webId + '\''
                + ", titles=" + titles
                + ", icon='" + icon + '\''
                + ", prefix='" + prefix + '\''
                +'}';
    }
}
