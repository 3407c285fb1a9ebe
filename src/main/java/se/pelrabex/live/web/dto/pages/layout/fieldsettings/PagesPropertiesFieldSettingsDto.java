/*
 * Holds display settings for a properties field: six visibility flags that all start true, and
 * four per-locale label maps for the group, created, last-modified and last-modified-by entries.
 * Each label map has a per-locale getter and setter, a whole-map getter that returns its
 * unmodifiable() result, and a whole-map setter that goes through clearAndReplace. Because the map
 * fields are final, every setter changes the contents of an existing map and never swaps the
 * instance.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public class PagesPropertiesFieldSettingsDto implements PagesFieldSettingsDto {
  /**
   * Every show flag defaults to true, so a new instance displays all entries until a setter turns
   * one off.
   */
  private boolean showGroup = true;
  private boolean showCreationDate = true;
  private boolean showLastModifiedDate = true;
  private boolean showLastModifiedBy = true;
  /**
   * These two flags are stored apart from showCreationDate and showLastModifiedDate, so setting
   * one here never changes the other.
   */
  private boolean showTimeAndDateCreationDate = true;
  private boolean showTimeAndDateLastModified = true;
  /**
   * Final and created once per instance, so the LangMapDto setters below fill this same object
   * through clearAndReplace instead of assigning a new one.
   */
  private final LangMapDto labelGroup = new LangMapDto();
  private final LangMapDto labelCreated = new LangMapDto();
  private final LangMapDto labelLastModified = new LangMapDto();
  private final LangMapDto labelLastModifiedBy = new LangMapDto();

  public boolean isShowGroup() {
    return showGroup;
  }

  public void setShowGroup(boolean showGroup) {
    this.showGroup = showGroup;
  }

  public boolean isShowCreationDate() {
    return showCreationDate;
  }

  public void setShowCreationDate(boolean showCreationDate) {
    this.showCreationDate = showCreationDate;
  }

  public boolean isShowLastModifiedDate() {
    return showLastModifiedDate;
  }

  public void setShowLastModifiedDate(boolean showLastModifiedDate) {
    this.showLastModifiedDate = showLastModifiedDate;
  }

  public boolean isShowLastModifiedBy() {
    return showLastModifiedBy;
  }

  public void setShowLastModifiedBy(boolean showLastModifiedBy) {
    this.showLastModifiedBy = showLastModifiedBy;
  }

  public boolean isShowTimeAndDateCreationDate() {
    return showTimeAndDateCreationDate;
  }

  public void setShowTimeAndDateCreationDate(boolean showTimeAndDateCreationDate) {
    this.showTimeAndDateCreationDate = showTimeAndDateCreationDate;
  }

  public boolean isShowTimeAndDateLastModified() {
    return showTimeAndDateLastModified;
  }

  public void setShowTimeAndDateLastModified(boolean showTimeAndDateLastModified) {
    this.showTimeAndDateLastModified = showTimeAndDateLastModified;
  }

  /**
   * Looks up the label for one locale, passing an empty string to getOrDefault as the fallback for
   * a locale with no entry.
   */
  public String getLabelGroup(MtbLiveLocaleDto languageCode) {
    return this.labelGroup.getOrDefault(languageCode, "");
  }

  /**
   * Writes one locale's label into the existing map through put, while the whole-map overload
   * below goes through clearAndReplace.
   */
  public void setLabelGroup(MtbLiveLocaleDto languageCode, String label) {
    this.labelGroup.put(languageCode, label);
  }

  /**
   * Returns labelGroup.unmodifiable() instead of the field itself, so edits are meant to go
   * through the setters.
   */
  public LangMapDto getLabelGroup() {
    return this.labelGroup.unmodifiable();
  }

  /**
   * Overloads the per-locale setter by parameter type, reusing the final map and handing the
   * argument to clearAndReplace.
   */
  public void setLabelGroup(LangMapDto labelGroup) {
    this.labelGroup.clearAndReplace(labelGroup);
  }

  public String getLabelCreated(MtbLiveLocaleDto languageCode) {
    return this.labelCreated.getOrDefault(languageCode, "");
  }

  public void setLabelCreated(MtbLiveLocaleDto languageCode, String label) {
    this.labelCreated.put(languageCode, label);
  }

  public LangMapDto getLabelCreated() {
    return this.labelCreated.unmodifiable();
  }

  public void setLabelCreated(LangMapDto labelCreated) {
    this.labelCreated.clearAndReplace(labelCreated);
  }

  public String getLabelLastModified(MtbLiveLocaleDto languageCode) {
    return this.labelLastModified.getOrDefault(languageCode, "");
  }

  public void setLabelLastModified(MtbLiveLocaleDto languageCode, String label) {
    this.labelLastModified.put(languageCode, label);
  }

  public LangMapDto getLabelLastModified() {
    return this.labelLastModified.unmodifiable();
  }

  public void setLabelLastModified(LangMapDto labelLastModified) {
    this.labelLastModified.clearAndReplace(labelLastModified);
  }

  public String getLabelLastModifiedBy(MtbLiveLocaleDto languageCode) {
    return this.labelLastModifiedBy.getOrDefault(languageCode, "");
  }

  public void setLabelLastModifiedBy(MtbLiveLocaleDto languageCode, String label) {
    this.labelLastModifiedBy.put(languageCode, label);
  }

  public LangMapDto getLabelLastModifiedBy() {
    return this.labelLastModifiedBy.unmodifiable();
  }

  public void setLabelLastModifiedBy(LangMapDto labelLastModifiedBy) {
    this.labelLastModifiedBy.clearAndReplace(labelLastModifiedBy);
  }

}
