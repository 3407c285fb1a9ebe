/*
 * Describes one menu entry: a type, per-locale titles, an optional prefix, a custom-title flag and
 * settings whose class varies by entry. Its content needs come from the type, and the class-based
 * getter lets callers such as PagesMenuDto detect submenu settings.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Optional;
import java.util.stream.Stream;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public class PagesMenuItemDto {

  private PagesMenuItemType type;
  private final LangMapDto titles = new LangMapDto();
  private String prefix = null;
  private boolean useCustomTitle = false;

  private PagesMenuItemSettingsDto settings;

  public PagesMenuItemDto() {

  }

  /**
   * Delegates to the type, so type must be set or a NullPointerException follows.
   */
  @JsonIgnore
  public Stream<PagesRequiredContent> getRequiredContent() {
    return type.getRequiredContent();
  }

  public PagesMenuItemType getType() {
    return type;
  }

  public void setType(PagesMenuItemType type) {
    this.type = type;
  }

  /**
   * Returns an empty string when the locale has no title.
   */
  public String getTitle(final MtbLiveLocaleDto languageCode) {
    return titles.getOrDefault(languageCode, "");
  }

  public void setTitle(MtbLiveLocaleDto languageCode, String title) {
    titles.put(languageCode, title);
  }

  public LangMapDto getTitles() {
    return titles.unmodifiable();
  }

  public void setTitles(final LangMapDto titles) {
    this.titles.clearAndReplace(titles);
  }

  public String getPrefix() {
    return prefix;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public boolean isUseCustomTitle() {
    return useCustomTitle;
  }

  public void setUseCustomTitle(boolean useCustomTitle) {
    this.useCustomTitle = useCustomTitle;
  }

  /**
   * The cast is unchecked and erased, so a wrong T is not caught here; it shows up as a
   * ClassCastException where the caller uses the result.
   */
  @SuppressWarnings("unchecked")
  public <T extends PagesMenuItemSettingsDto> T getSettings() {
    return (T) settings;
  }

  /**
   * Returns empty when settings is null or of another class, since isInstance is false for null.
   */
  public <T> Optional<T> getSettings(Class<T> cls) {
    return cls.isInstance(settings) ? Optional.of(cls.cast(settings)) : Optional.empty();
  }

  public void setSettings(PagesMenuItemSettingsDto settings) {
    this.settings = settings;
  }

  /**
   * Leaves out prefix.
   */
  @Override
  public String toString() {
    return "MenuItemDto{" +
        "type=" + type +
        ", titles=" + titles +
        ", useCustomTitle=" + useCustomTitle +
        ", settings=" + settings +
        '}';
  }

}
