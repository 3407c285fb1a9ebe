/*
 * Settings for a model tree field with two flags, one to include models that have no parent and
 * one to hide the icon, each with its own getter and setter.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;

public class PagesModelTreeFieldSettingsDto  implements PagesFieldSettingsDto {
  private boolean showModelsWithNoParent = false;
  /**
   * Both flags start false.
   */
  private boolean hideIcon = false;

  public boolean isShowModelsWithNoParent() {
    return showModelsWithNoParent;
  }

  public void setShowModelsWithNoParent(boolean showModelsWithNoParent) {
    this.showModelsWithNoParent = showModelsWithNoParent;
  }

  public boolean isHideIcon() {
    return hideIcon;
  }

  public void setHideIcon(boolean hideIcon) {
    this.hideIcon = hideIcon;
  }

}
