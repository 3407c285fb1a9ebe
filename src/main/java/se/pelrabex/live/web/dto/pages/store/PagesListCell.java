/*
 * Holds one cell of a list result for JSON: a title, a list of cell usages and the document ids it
 * refers to, with unset fields left out of the output.
 */
package se.pelrabex.live.web.dto.pages.store;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;

/**
 * One cell in a list request.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagesListCell {

    private String title;

    /**
     * Null and empty lists differ here: null is omitted from the JSON, while an empty list is
     * written as [].
     */
    private List<PagesListCellUsage> usedInCell;

    private List<MtbDocumentIdDto> documents;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<PagesListCellUsage> getUsedInCell() {
        return usedInCell;
    }

    public void setUsedInCell(List<PagesListCellUsage> usedInCell) {
        this.usedInCell = usedInCell;
    }

    public List<MtbDocumentIdDto> getDocuments() {
        return documents;
    }

    public void setDocuments(List<MtbDocumentIdDto> documents) {
        this.documents = documents;
    }

    @Override
    public String toString() {
        // The lists print through their elements' own toString, so the element types decide how
        // this log text reads.
        return "PagesListCell{" +
                "title='" + title + '\'' +
                ", usedInCell=" + usedInCell +
                ", documents=" + documents +
                '}';
    }
}
