package se.pelrabex.mt.backend.dto.query;

import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;

import java.util.List;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbListResultColumnDto {
    private List<String> values;
    private List<MtbDocumentIdDto> documents;

    public List<String> getValues() {
        return values;
    }

    public void setValues(List<String> values) {
        this.values = values;
    }

    public List<MtbDocumentIdDto> getDocuments() {
        return documents;
    }

    public void setDocuments(List<MtbDocumentIdDto> documents) {
        this.documents = documents;
    }
}
