package se.pelrabex.mt.backend.dto.query;

import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;

import java.util.List;
import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbQueryResultDto {
    private List<Long> ids;
    private List<MtbDocumentIdDto> documentIds;
    private Map<Long, List<Long>> contexts;

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    public List<MtbDocumentIdDto> getDocumentIds() {
        return documentIds;
    }

    public void setDocumentIds(List<MtbDocumentIdDto> documentIds) {
        this.documentIds = documentIds;
    }

    public Map<Long, List<Long>> getContexts() {
        return contexts;
    }

    public void setContexts(Map<Long, List<Long>> contexts) {
        this.contexts = contexts;
    }
}
