/*
 * Settings for a layout field bound to one list by UUID, with two independent flags: one for a
 * custom heading and one for filtering on the active model.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import java.util.UUID;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;

public class PagesListFieldSettingsDto implements PagesFieldSettingsDto {
  /**
   * Null until set, and no accessor here validates it.
   */
  private UUID listUUID;
  private boolean useCustomHeading = false;
  /**
   * Starts false, like useCustomHeading, so neither behaviour is on for a fresh instance.
   */
  private boolean filterOnActiveModel = false;

  public UUID getListUUID() {
    return listUUID;
  }

  public void setListUUID(UUID listUUID) {
    this.listUUID = listUUID;
  }

  public boolean isUseCustomHeading() {
    return useCustomHeading;
  }

  public void setUseCustomHeading(boolean useCustomHeading) {
    this.useCustomHeading = useCustomHeading;
  }

  public boolean isFilterOnActiveModel() {
    return filterOnActiveModel;
  }

  public void setFilterOnActiveModel(boolean filterOnActiveModel) {
    this.filterOnActiveModel = filterOnActiveModel;
  }

}
