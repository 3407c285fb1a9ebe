/*
 * Attribute holder with per-locale titles, contents and content ids plus a data type.
 */
package se.pelrabex.mt.backend.dto.live;

import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveAttributeDto {
    private Map<MtbLiveLocaleDto, String> titles;
    private Map<MtbLiveLocaleDto, String> contents;
    private Map<MtbLiveLocaleDto, String> contentIds;
    private String dataType;

    public Map<MtbLiveLocaleDto, String> getTitles() {
        return titles;
    }

    public void setTitles(Map<MtbLiveLocaleDto, String> titles) {
        this.titles = titles;
    }

    public Map<MtbLiveLocaleDto, String> getContents() {
        return contents;
    }

    public void setContents(Map<MtbLiveLocaleDto, String> contents) {
        this.contents = contents;
    }

    public Map<MtbLiveLocaleDto, String> getContentIds() {
        return contentIds;
    }

    public void setContentIds(Map<MtbLiveLocaleDto, String> contentIds) {
        this.contentIds = contentIds;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
}
