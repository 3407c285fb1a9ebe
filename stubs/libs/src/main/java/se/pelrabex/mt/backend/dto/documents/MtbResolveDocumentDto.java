package se.pelrabex.mt.backend.dto.documents;

import java.util.List;
import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbResolveDocumentDto {
    private List<String> documentKeys;
    private UUID language;

    public List<String> getDocumentKeys() {
        return documentKeys;
    }

    public void setDocumentKeys(List<String> documentKeys) {
        this.documentKeys = documentKeys;
    }

    public UUID getLanguage() {
        return language;
    }

    public void setLanguage(UUID language) {
        this.language = language;
    }
}
