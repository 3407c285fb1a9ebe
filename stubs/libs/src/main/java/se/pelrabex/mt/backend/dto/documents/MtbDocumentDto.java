package se.pelrabex.mt.backend.dto.documents;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbDocumentDto {
    private MtbDocumentIdDto documentId;
    private String title;
    private String link;
    private List<MetaData> metadata = new ArrayList<>();

    public MtbDocumentIdDto getDocumentId() {
        return documentId;
    }

    public void setDocumentId(MtbDocumentIdDto documentId) {
        this.documentId = documentId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public List<MetaData> getMetadata() {
        return metadata;
    }

    public void setMetadata(List<MetaData> metadata) {
        this.metadata = metadata;
    }

    /** One metadata column of a document, e.g. id "mt.prefix" or "mt.editableDocument". */
    public record MetaData(String columnType, String id, String data) {
    }
}
