/*
 * Settings for a matrix field, keyed by a String rather than a UUID, plus a custom-heading flag.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;

public class PagesMatrixFieldSettingsDto implements PagesFieldSettingsDto {
  private String matrixKey;
  /**
   * Has no initializer, so Java's default makes it false, the same starting value the other
   * settings classes set explicitly.
   */
  private boolean useCustomHeading;

  public String getMatrixKey() {
    return matrixKey;
  }

  public void setMatrixKey(String matrixKey) {
    this.matrixKey = matrixKey;
  }

  public boolean isUseCustomHeading() {
    return useCustomHeading;
  }

  public void setUseCustomHeading(boolean useCustomHeading) {
    this.useCustomHeading = useCustomHeading;
  }

}
