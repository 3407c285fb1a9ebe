/*
 * Two layout kinds; PagesFieldType uses them to choose model or object content.
 */
package se.pelrabex.live.web.dto.pages.layout;

public enum PagesLayoutType {
  MODEL,
  OBJECT
}
