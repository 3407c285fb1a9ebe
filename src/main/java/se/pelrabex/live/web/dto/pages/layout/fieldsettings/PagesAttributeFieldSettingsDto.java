/*
 * Settings for a page layout field tied to one attribute, holding that attribute's UUID and a flag
 * for whether a custom heading is used, all through plain getters and setters.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import java.util.UUID;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;

public class PagesAttributeFieldSettingsDto implements PagesFieldSettingsDto {
  private UUID attributeUUID;
  /**
   * Starts false, so a new instance uses no custom heading until the setter turns it on.
   */
  private boolean useCustomHeading = false;

  public UUID getAttributeUUID() {
    return attributeUUID;
  }

  public void setAttributeUUID(UUID attributeUUID) {
    this.attributeUUID = attributeUUID;
  }

  public boolean isUseCustomHeading() {
    return useCustomHeading;
  }

  public void setUseCustomHeading(boolean useCustomHeading) {
    this.useCustomHeading = useCustomHeading;
  }

}
