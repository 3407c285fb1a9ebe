/*
 * Holds display settings for a workflow field: eight visibility flags, for version, approved date,
 * approved time and date, approved-by, approval message, maintainers, reviewers and approvers, all
 * true by default, plus seven per-locale label maps. The accessors are grouped by kind rather than
 * by field: per-locale getters first, then whole-map getters returning unmodifiable(), then
 * per-locale setters using put, then whole-map setters using clearAndReplace. Because each map
 * field is final, the setters only change the contents of the map created with the instance.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public class PagesWorkflowFieldSettingsDto implements PagesFieldSettingsDto {

  /**
   * All eight flags start true, so every workflow item shows until a setter turns it off.
   */
  private boolean showVersion = true;
  private boolean showApprovedDate = true;
  /**
   * Independent of showApprovedDate, since this class sets each flag on its own and never derives
   * one from the other.
   */
  private boolean showTimeAndDateApprovedDate = true;
  private boolean showApprovedBy = true;
  private boolean showApprovalMessage = true;
  private boolean showMaintainers = true;
  private boolean showReviewers = true;
  private boolean showApprovers = true;
  /**
   * There are seven maps, one per label, and showTimeAndDateApprovedDate has no label map of its
   * own.
   */
  private final LangMapDto labelVersion = new LangMapDto();
  private final LangMapDto labelApprovedDate = new LangMapDto();
  private final LangMapDto labelApprovedBy = new LangMapDto();
  private final LangMapDto labelApprovalMessage = new LangMapDto();
  private final LangMapDto labelMaintainers = new LangMapDto();
  private final LangMapDto labelReviewers = new LangMapDto();
  private final LangMapDto labelApprovers = new LangMapDto();

  public boolean isShowVersion() {
    return showVersion;
  }

  public void setShowVersion(boolean showVersion) {
    this.showVersion = showVersion;
  }

  public boolean isShowApprovedDate() {
    return showApprovedDate;
  }

  public void setShowApprovedDate(boolean showApprovedDate) {
    this.showApprovedDate = showApprovedDate;
  }

  public boolean isShowTimeAndDateApprovedDate() {
    return showTimeAndDateApprovedDate;
  }

  public void setShowTimeAndDateApprovedDate(boolean showTimeAndDateApprovedDate) {
    this.showTimeAndDateApprovedDate = showTimeAndDateApprovedDate;
  }

  public boolean isShowApprovedBy() {
    return showApprovedBy;
  }

  public void setShowApprovedBy(boolean showApprovedBy) {
    this.showApprovedBy = showApprovedBy;
  }

  public boolean isShowApprovalMessage() {
    return showApprovalMessage;
  }

  public void setShowApprovalMessage(boolean showApprovalMessage) {
    this.showApprovalMessage = showApprovalMessage;
  }

  public boolean isShowMaintainers() {
    return showMaintainers;
  }

  public void setShowMaintainers(boolean showMaintainers) {
    this.showMaintainers = showMaintainers;
  }

  public boolean isShowReviewers() {
    return showReviewers;
  }

  public void setShowReviewers(boolean showReviewers) {
    this.showReviewers = showReviewers;
  }

  public boolean isShowApprovers() {
    return showApprovers;
  }

  public void setShowApprovers(boolean showApprovers) {
    this.showApprovers = showApprovers;
  }

  /**
   * Per-locale lookup that passes an empty string to getOrDefault as the fallback for a locale
   * with no label.
   */
  public String getLabelVersion(MtbLiveLocaleDto languageCode) {
    return this.labelVersion.getOrDefault(languageCode, "");
  }

  public String getLabelApprovedDate(MtbLiveLocaleDto languageCode) {
    return this.labelApprovedDate.getOrDefault(languageCode, "");
  }

  public String getLabelApprovedBy(MtbLiveLocaleDto languageCode) {
    return this.labelApprovedBy.getOrDefault(languageCode, "");
  }

  public String getLabelApprovalMessage(MtbLiveLocaleDto languageCode) {
    return this.labelApprovalMessage.getOrDefault(languageCode, "");
  }

  public String getLabelMaintainers(MtbLiveLocaleDto languageCode) {
    return this.labelMaintainers.getOrDefault(languageCode, "");
  }
  
  public String getLabelReviewers(MtbLiveLocaleDto languageCode) {
    return this.labelReviewers.getOrDefault(languageCode, "");
  }

  /**
   * Last of the seven per-locale getters, each making the same getOrDefault call with an
   * empty-string fallback on its own map.
   */
  public String getLabelApprovers(MtbLiveLocaleDto languageCode) {
    return this.labelApprovers.getOrDefault(languageCode, "");
  }

  /**
   * Whole-map getters each return the map's unmodifiable() result rather than the field, so writes
   * go through the setters below.
   */
  public LangMapDto getLabelVersion() {
    return this.labelVersion.unmodifiable();
  }

  public LangMapDto getLabelApprovedDate() {
    return this.labelApprovedDate.unmodifiable();
  }

  public LangMapDto getLabelApprovedBy() {
    return this.labelApprovedBy.unmodifiable();
  }

  public LangMapDto getLabelApprovalMessage() {
    return this.labelApprovalMessage.unmodifiable();
  }

  public LangMapDto getLabelMaintainers() {
    return this.labelMaintainers.unmodifiable();
  }

  public LangMapDto getLabelReviewers() {
    return this.labelReviewers.unmodifiable();
  }

  public LangMapDto getLabelApprovers() {
    return this.labelApprovers.unmodifiable();
  }

  /**
   * Per-locale setters put one label into the existing final map. The parameter is named language
   * here but plays the same role as languageCode in the getters.
   */
  public void setLabelVersion(MtbLiveLocaleDto language, String label) {
    this.labelVersion.put(language, label);
  }

  public void setLabelApprovedDate(MtbLiveLocaleDto language, String label) {
    this.labelApprovedDate.put(language, label);
  }

  public void setLabelApprovedBy(MtbLiveLocaleDto language, String label) {
    this.labelApprovedBy.put(language, label);
  }

  public void setLabelApprovalMessage(MtbLiveLocaleDto language, String label) {
    this.labelApprovalMessage.put(language, label);
  }

  public void setLabelMaintainers(MtbLiveLocaleDto language, String label) {
    this.labelMaintainers.put(language, label);
  }

  public void setLabelReviewers(MtbLiveLocaleDto language, String label) {
    this.labelReviewers.put(language, label);
  }

  /**
   * Setting a label here does not change showApprovers, because labels and visibility are stored
   * apart.
   */
  public void setLabelApprovers(MtbLiveLocaleDto language, String label) {
    this.labelApprovers.put(language, label);
  }

  /**
   * Whole-map setters overload the per-locale ones by parameter type and pass the argument to
   * clearAndReplace on the existing map, keeping the same instance.
   */
  public void setLabelVersion(LangMapDto labelVersion) {
    this.labelVersion.clearAndReplace(labelVersion);
  }

  public void setLabelApprovedDate(LangMapDto labelApprovedDate) {
    this.labelApprovedDate.clearAndReplace(labelApprovedDate);
  }

  public void setLabelApprovedBy(LangMapDto labelApprovedBy) {
    this.labelApprovedBy.clearAndReplace(labelApprovedBy);
  }

  public void setLabelApprovalMessage(LangMapDto labelApprovalMessage) {
    this.labelApprovalMessage.clearAndReplace(labelApprovalMessage);
  }

  public void setLabelMaintainers(LangMapDto labelMaintainers) {
    this.labelMaintainers.clearAndReplace(labelMaintainers);
  }

  public void setLabelReviewers(LangMapDto labelReviewers) {
    this.labelReviewers.clearAndReplace(labelReviewers);
  }

  /**
   * Follows the same pattern, so labelApprovers stays the object built at construction.
   */
  public void setLabelApprovers(LangMapDto labelApprovers) {
    this.labelApprovers.clearAndReplace(labelApprovers);
  }

}
