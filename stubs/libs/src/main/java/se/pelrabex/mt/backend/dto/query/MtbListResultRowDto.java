package se.pelrabex.mt.backend.dto.query;

import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;

import java.util.List;
import java.util.UUID;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbListResultRowDto {
    private UUID uuid;
    private String prefix;
    private String webId;
    private String icon;
    private MtbDocumentIdDto documentId;
    private List<MtbListResultContextDto> contexts;
    private List<MtbListResultColumnDto> columns;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public MtbDocumentIdDto getDocumentId() {
        return documentId;
    }

    public void setDocumentId(MtbDocumentIdDto documentId) {
        this.documentId = documentId;
    }

    public List<MtbListResultContextDto> getContexts() {
        return contexts;
    }

    public void setContexts(List<MtbListResultContextDto> contexts) {
        this.contexts = contexts;
    }

    public List<MtbListResultColumnDto> getColumns() {
        return columns;
    }

    public void setColumns(List<MtbListResultColumnDto> columns) {
        this.columns = columns;
    }
}
