/*
 * Mutable JSON holder filled through its setters; fields that are still null are left out of the
 * output, so an unset results list is omitted rather than sent as null.
 */
package se.pelrabex.live.web.dto.pages.store;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

/**
 * An executed custom relation: its result type, title and results.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagesCustomRelationDto {

    private String type;
    private String title;
    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show up here.
     */
    private List<PagesCustomRelationResultDto> results;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PagesCustomRelationResultDto> getResults() {
        return results;
    }

    public void setResults(List<PagesCustomRelationResultDto> results) {
        this.results = results;
    }
}
