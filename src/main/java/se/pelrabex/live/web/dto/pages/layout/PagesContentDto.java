/*
 * Mutable bean describing which content a page pulls in: a serialized query, a selected-models
 * count and two revision flags. Jackson fills it through the setters.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PagesContentDto {
    
    private String serializedQuery;
    /**
     * Starts at -1 and stays there until setSelectedModels is called.
     */
    private int selectedModels = -1;
    private boolean includeInitialModelRevisions= false;
    private boolean withLockedRevisions = false;

    public PagesContentDto() {
    }

    public String getSerializedQuery() {
        return serializedQuery;
    }

    public void setSerializedQuery(String serializedQuery) {
        this.serializedQuery = serializedQuery;
    }

    public int getSelectedModels() {
        return selectedModels;
    }

    public void setSelectedModels(int selectedModels) {
        this.selectedModels = selectedModels;
    }

    public boolean isWithLockedRevisions() {
        return withLockedRevisions;
    }

    /**
     * Jackson sets withLockedRevisions from the JSON property "inLockedModels", so a property
     * named "withLockedRevisions" in the input does not reach this setter.
     */
    @JsonProperty("inLockedModels")
    public void setWithLockedRevisions(boolean inLockedModels) {
        this.withLockedRevisions = inLockedModels;
    }

    public boolean isIncludeInitialModelRevisions() {
        return includeInitialModelRevisions;
    }

    public void setIncludeInitialModelRevisions(
            boolean includeInitialModelRevisions) {
        this.includeInitialModelRevisions = includeInitialModelRevisions;
    }
}
