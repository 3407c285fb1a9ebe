/*
 * Mutable JSON holder for one relation result. Every field starts null and stays out of the JSON
 * until a setter gives it a value, so this one class can describe different kinds of result with
 * only the fields that apply to each. No setter checks its argument or the combination of fields.
 */
package se.pelrabex.live.web.dto.pages.store;

import com.fasterxml.jackson.annotation.JsonInclude;

import se.pelrabex.mt.backend.dto.documents.MtbDocumentIdDto;

/**
 * One result of a custom relation: a document, or a model or object by reference.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagesCustomRelationResultDto {

    /**
     * A null documentId drops the key from the output, which is how a result without a document is
     * marked.
     */
    private MtbDocumentIdDto documentId;
    private String ref;
    private String type;
    private String icon;
    /**
     * owningModelRef and prefix are plain strings with no format check; whatever the filling code
     * puts here is sent unchanged.
     */
    private String owningModelRef;
    private String prefix;
    /**
     * title and rawTitle are independent: neither is derived from the other here, so the code
     * filling this DTO must set each one it wants sent.
     */
    private String title;
    private String rawTitle;

    public MtbDocumentIdDto getDocumentId() {
        return documentId;
    }

    public void setDocumentId(MtbDocumentIdDto documentId) {
        this.documentId = documentId;
    }

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getOwningModelRef() {
        return owningModelRef;
    }

    public void setOwningModelRef(String owningModelRef) {
        this.owningModelRef = owningModelRef;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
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
