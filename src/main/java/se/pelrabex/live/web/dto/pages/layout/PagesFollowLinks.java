package se.pelrabex.live.web.dto.pages.layout;

/**
 * Enum with three constants that carry no data.
 */
public enum PagesFollowLinks {
  FOLLOW_BREAKDOWN,
  OPEN_DOCUMENT,
  NONE
}
