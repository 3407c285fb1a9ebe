/*
 * Lists four availability values: model and object, each also in an accessibility form.
 */
package se.pelrabex.live.web.dto.pages.layout;

public enum PagesAvailability {
    MODEL,
    OBJECT,
    ACCESSIBILITY_MODEL,
    ACCESSIBILITY_OBJECT
    ;
}
