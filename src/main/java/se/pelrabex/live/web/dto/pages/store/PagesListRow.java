/*
 * Describes one result row as a JSON bean: its cells, a UUID, a document id, a web id, a prefix,
 * an icon and result contexts. Every field is a plain nullable reference set through its setter.
 * The NON_NULL rule on the class drops any field that is still null when serialized, so a caller
 * fills only what applies to the row. toString lists all seven fields, nested cells included, for
 * logs.
 */
package se.pelrabex.live.web.dto.pages.store;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.UUID;

import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;
import se.pelrabex.mt.backend.dto.query.MtbListResultContextDto;

/**
 * Row of results on the matches tab.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagesListRow {

    /**
     * The JSON array keeps this list's order, so a consumer sees the cells in the order the caller
     * added them.
     */
    private List<PagesListCell> cells;

    /**
     * The row carries both a UUID and a document id, and nothing here ties them together, so a
     * caller must set each one itself.
     */
    private UUID uuid;

    private MtbDocumentIdDto documentId;

    private String webId;

    private String prefix;

    private String icon;

    private List<MtbListResultContextDto> contexts;

    public UUID getUuid() {
        return uuid;
    }

    public void setUuid(UUID uuid) {
        this.uuid = uuid;
    }

    public MtbDocumentIdDto getDocumentId() {
        return documentId;
    }

    public void setDocumentId(MtbDocumentIdDto documentId) {
        this.documentId = documentId;
    }

    public String getWebId() {
        return webId;
    }

    public void setWebId(String webId) {
        this.webId = webId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public List<PagesListCell> getCells() {
        return cells;
    }

    public void setCells(List<PagesListCell> cells) {
        this.cells = cells;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<MtbListResultContextDto> getContexts() {
        return contexts;
    }

    public void setContexts(List<MtbListResultContextDto> contexts) {
        this.contexts = contexts;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes and the others are not. A null webId therefore
        // prints as 'null' in quotes, while a null cells list prints as a bare null.
        return "PagesListRow{" +
                "cells=" + cells +
                ", uuid=" + uuid +
                ", documentId=" + documentId +
                ", webId='" + webId + '\'' +
                ", prefix='" + prefix + '\'' +
                ", icon='" + icon + '\'' +
                ", contexts=" + contexts +
                '}';
    }
}
