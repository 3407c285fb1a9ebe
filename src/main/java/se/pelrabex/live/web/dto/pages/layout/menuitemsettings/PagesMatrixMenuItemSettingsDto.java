/*
 * Settings for a matrix menu item, holding only a string key that stays null until set.
 */
package se.pelrabex.live.web.dto.pages.layout.menuitemsettings;

import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemSettingsDto;

public class PagesMatrixMenuItemSettingsDto implements PagesMenuItemSettingsDto {

    private String matrixKey;

    public String getMatrixKey() {
        return matrixKey;
    }

    public void setMatrixKey(String matrixKey) {
        this.matrixKey = matrixKey;
    }
}
