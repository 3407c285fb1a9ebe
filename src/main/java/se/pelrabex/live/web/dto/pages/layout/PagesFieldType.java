/*
 * Enumerates the kinds of field a Pages layout can hold, each carrying a JSON name, a fixed list
 * of PagesAvailability values and an icon reference. getRequiredContent maps a field kind,
 * together with the layout it sits in, to the PagesRequiredContent entries it needs, so callers
 * can gather a layout's content needs by flat-mapping over its fields. The availability lists are
 * built with List.of, so they are immutable and shared by every caller.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;
import java.util.stream.Stream;

public enum PagesFieldType {
  /**
   * TITLE, DESCRIPTION, ATTRIBUTE and DOCUMENTS are the only constants that list all four
   * availability values; every other constant lists a subset.
   */
  TITLE("title",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_MODEL,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/font.png"),
  DESCRIPTION("description",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_MODEL,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/text.png"),

  ATTRIBUTE("attribute",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_MODEL,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/document_text.png"),
  DOCUMENTS("documents",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_MODEL,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/document_empty.png"),

  /**
   * PROPERTIES and CUSTOM_RELATIONS list ACCESSIBILITY_OBJECT but not ACCESSIBILITY_MODEL, while
   * LIST lists ACCESSIBILITY_MODEL but not ACCESSIBILITY_OBJECT.
   */
  PROPERTIES("properties",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/book2.png"),


  LIST("list",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_MODEL),
      "icon:t16/list.png"),
  MATRIX("matrix",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.OBJECT),
      "icon:o16/table.png"),
  WORKFLOW("workflow",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.ACCESSIBILITY_MODEL),
      "icon:t16/clock.png"),
  SUBSCRIBERS("subscribers",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.ACCESSIBILITY_MODEL),
      "icon:t16/user_earth.png"),
  TREE("tree",
      List.of(PagesAvailability.MODEL,
          PagesAvailability.OBJECT),
      "icon:t16/elements_branch.png"),


  BREAKDOWNS("breakdowns",
      List.of(
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/nav_down.png"),
  USED_IN("used-in",
      List.of(
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/element_selection.png"),

  RELATIONS("relations",
      List.of(
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/graph_connection.png"),
  RESPONSIBLE_FOR("responsible-for",
      List.of(
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/document_empty.png"),
  CUSTOM_RELATIONS("custom-relations",
      List.of(
          PagesAvailability.MODEL,
          PagesAvailability.OBJECT,
          PagesAvailability.ACCESSIBILITY_OBJECT),
      "icon:t16/graph_connection_directed.png"),


  /**
   * The empty icon string makes EXTENSION_FIELD the only constant without an icon reference.
   */
  EXTENSION_FIELD("extension-field",
      List.of(
          PagesAvailability.MODEL,
          PagesAvailability.OBJECT),
      "");

  @JsonValue
  public final String name;

  public final List<PagesAvailability> availability;
  public final String icon;

  PagesFieldType(String name, List<PagesAvailability> availability, String icon) {
    this.name = name;
    this.availability = availability;
    this.icon = icon;
  }

  /**
   * Picks the content in an exhaustive switch expression over this enum, so adding a constant
   * without a case here fails to compile. Each call returns a fresh stream of zero or one entry.
   */
  public Stream<PagesRequiredContent> getRequiredContent(PagesLayoutType layout) {
    return switch (this) {
      case TITLE -> Stream.empty();
      // Only PagesLayoutType.MODEL selects the model variant; OBJECT and a null layout both fall
      // to the object variant, so DESCRIPTION with OBJECT yields OBJECT_DESCRIPTIONS. The same
      // rule holds for ATTRIBUTE, DOCUMENTS and PROPERTIES.
      case DESCRIPTION -> layout == PagesLayoutType.MODEL
          ? Stream.of(PagesRequiredContent.MODEL_DESCRIPTIONS)
          : Stream.of(PagesRequiredContent.OBJECT_DESCRIPTIONS);
      case ATTRIBUTE -> layout == PagesLayoutType.MODEL
          ? Stream.of(PagesRequiredContent.MODEL_ATTRIBUTES)
          : Stream.of(PagesRequiredContent.OBJECT_ATTRIBUTES);
      case DOCUMENTS -> layout == PagesLayoutType.MODEL
          ? Stream.of(PagesRequiredContent.MODEL_DOCUMENTS)
          : Stream.of(PagesRequiredContent.OBJECT_DOCUMENTS);
      case PROPERTIES -> layout == PagesLayoutType.MODEL
          ? Stream.of(PagesRequiredContent.MODEL_PROPERTIES)
          : Stream.of(PagesRequiredContent.OBJECT_PROPERTIES);
      // From LIST down the layout argument is ignored and each constant maps to one fixed entry,
      // except BREAKDOWNS, which like TITLE needs nothing.
      case LIST -> Stream.of(PagesRequiredContent.LISTS);
      case MATRIX -> Stream.of(PagesRequiredContent.MATRIX);
      case WORKFLOW -> Stream.of(PagesRequiredContent.MODEL_WORKFLOW);
      case SUBSCRIBERS -> Stream.of(PagesRequiredContent.MODEL_SUBSCRIBERS);
      case TREE -> Stream.of(PagesRequiredContent.MODEL_TREE);
      case BREAKDOWNS -> Stream.empty();
      case USED_IN -> Stream.of(PagesRequiredContent.OBJECT_USED_IN);
      case RELATIONS -> Stream.of(PagesRequiredContent.OBJECT_RELATIONS);
      case RESPONSIBLE_FOR -> Stream.of(PagesRequiredContent.OBJECT_RESPONSIBLE_FOR);
      case CUSTOM_RELATIONS -> Stream.of(PagesRequiredContent.CUSTOM_RELATIONS);
      case EXTENSION_FIELD -> Stream.of(PagesRequiredContent.EXTENSION_FIELDS);
    };
  }
}
