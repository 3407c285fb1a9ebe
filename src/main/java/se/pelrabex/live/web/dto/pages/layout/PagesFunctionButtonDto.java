/*
 * Holds one function button of a layout: its type, an icon, per-locale titles and optional
 * type-specific settings. It also reports the content the button needs, branching on the type and,
 * for an accessibility view, delegating to its settings.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.stream.Stream;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.live.web.dto.pages.layout.functionButtonSettings.PagesAccessibilityViewSettingsDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public class PagesFunctionButtonDto {
  private String icon;
  private PagesFunctionButtonType type;
  /**
   * The field is final, so the same map is always kept: setTitles copies entries into it with
   * clearAndReplace, and getTitles hands out the result of unmodifiable().
   */
  private final LangMapDto titles = new LangMapDto();

  private PagesFunctionButtonSettingsDto settings;

  public PagesFunctionButtonDto() {
  }

  public String getIcon() {
    return icon;
  }

  public void setIcon(String icon) {
    this.icon = icon;
  }

  public PagesFunctionButtonType getType() {
    return type;
  }

  /**
   * Calls equals on the stored type, so type must be set first or a NullPointerException follows.
   */
  public boolean isType(PagesFunctionButtonType type) {
    return this.type.equals(type);
  }

  public void setType(PagesFunctionButtonType type) {
    this.type = type;
  }

  /**
   * Falls back to an empty string when no title is stored for the locale.
   */
  public String getTitle(MtbLiveLocaleDto languageCode) {
    return titles.getOrDefault(languageCode, "");
  }

  public void setTitle(MtbLiveLocaleDto language, String title) {
    titles.put(language, title);
  }

  public LangMapDto getTitles() {
    return titles.unmodifiable();
  }

  public void setTitles(final LangMapDto titles) {
    this.titles.clearAndReplace(titles);
  }

  public PagesFunctionButtonSettingsDto getSettings() {
    return settings;
  }

  public void setSettings(PagesFunctionButtonSettingsDto settings) {
    this.settings = settings;
  }

  /**
   * Kept out of JSON. SEARCH yields SEARCH content and other types yield nothing, except
   * ACCESSIBILITY_VIEW. For that type, settings must be a PagesAccessibilityViewSettingsDto or the
   * cast throws ClassCastException.
   */
  @JsonIgnore
  public Stream<PagesRequiredContent> getRequiredContent() {
    if (type.equals(PagesFunctionButtonType.SEARCH)) {
      return Stream.of(PagesRequiredContent.SEARCH);
    } else if (type.equals(PagesFunctionButtonType.ACCESSIBILITY_VIEW)) {
      final PagesAccessibilityViewSettingsDto accessibilityViewSettingsDto = (PagesAccessibilityViewSettingsDto) settings;
      return accessibilityViewSettingsDto.getRequiredContent();
    }
    return Stream.empty();
  }

}
