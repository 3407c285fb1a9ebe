package se.pelrabex.mt.backend.dto.relations;

import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;

import java.util.List;
import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbCustomRelationDto {
    public MtbCustomRelationDto() {
    }

    public MtbCustomRelationDto(MtbModelContextDto.Id modelContext, UUID sourceObject, boolean approvedVersions) {
        this.modelContext = modelContext;
        this.sourceObject = sourceObject;
        this.approvedVersions = approvedVersions;
    }

    private MtbModelContextDto.Id modelContext;
    private UUID sourceObject;
    private boolean approvedVersions;
    private UUID language;
    private String resultType;
    private String title;
    private List<Item> result;

    public MtbModelContextDto.Id getModelContext() {
        return modelContext;
    }

    public void setModelContext(MtbModelContextDto.Id modelContext) {
        this.modelContext = modelContext;
    }

    public UUID getSourceObject() {
        return sourceObject;
    }

    public void setSourceObject(UUID sourceObject) {
        this.sourceObject = sourceObject;
    }

    public boolean isApprovedVersions() {
        return approvedVersions;
    }

    public void setApprovedVersions(boolean approvedVersions) {
        this.approvedVersions = approvedVersions;
    }

    public UUID getLanguage() {
        return language;
    }

    public void setLanguage(UUID language) {
        this.language = language;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Item> getResult() {
        return result;
    }

    public void setResult(List<Item> result) {
        this.result = result;
    }

    /** One result of a custom relation: a model, symbol (object) or document. */
    public static class Item {
        private MtbDocumentIdDto documentId;
        private String uuid;
        private String webId;
        private String type;
        private String variant;
        private String icon;
        private String prefix;
        private String owningModelUUID;
        private String title;
        private String rawTitle;

        public MtbDocumentIdDto getDocumentId() {
            return documentId;
        }

        public void setDocumentId(MtbDocumentIdDto documentId) {
            this.documentId = documentId;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getWebId() {
            return webId;
        }

        public void setWebId(String webId) {
            this.webId = webId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getVariant() {
            return variant;
        }

        public void setVariant(String variant) {
            this.variant = variant;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getPrefix() {
            return prefix;
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }

        public String getOwningModelUUID() {
            return owningModelUUID;
        }

        public void setOwningModelUUID(String owningModelUUID) {
            this.owningModelUUID = owningModelUUID;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getRawTitle() {
            return rawTitle;
        }

        public void setRawTitle(String rawTitle) {
            this.rawTitle = rawTitle;
        }
    }
}
