/*
 * Settings for a layout field bound to one description by UUID, plus a custom-heading flag, both
 * reached only through the plain getters and setters.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import java.util.UUID;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;

public class PagesDescriptionFieldSettingsDto implements PagesFieldSettingsDto {
  private UUID descriptionUUID;
  /**
   * Defaults to false on a new instance.
   */
  private boolean useCustomHeading = false;

  public UUID getDescriptionUUID() {
    return descriptionUUID;
  }

  public void setDescriptionUUID(UUID descriptionUUID) {
    this.descriptionUUID = descriptionUUID;
  }

  public boolean isUseCustomHeading() {
    return useCustomHeading;
  }

  public void setUseCustomHeading(boolean useCustomHeading) {
    this.useCustomHeading = useCustomHeading;
  }

}
