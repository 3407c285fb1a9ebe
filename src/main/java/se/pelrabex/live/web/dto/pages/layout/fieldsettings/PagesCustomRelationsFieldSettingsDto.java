/*
 * Settings for a layout field bound to one custom relation, storing its UUID and a custom-heading
 * flag that are read and written through plain accessors.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import java.util.UUID;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;

public class PagesCustomRelationsFieldSettingsDto implements PagesFieldSettingsDto {
  /**
   * Null until the setter runs, and no accessor in this class checks it.
   */
  private UUID customRelationUUID;
  private boolean useCustomHeading = false;

  public UUID getCustomRelationUUID() {
    return customRelationUUID;
  }

  public void setCustomRelationUUID(UUID customRelationUUID) {
    this.customRelationUUID = customRelationUUID;
  }

  public boolean isUseCustomHeading() {
    return useCustomHeading;
  }

  public void setUseCustomHeading(boolean useCustomHeading) {
    this.useCustomHeading = useCustomHeading;
  }

}
