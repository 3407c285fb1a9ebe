/*
 * Settings for a latest-changes menu item: how many items to show, defaulting to 5, and a list of
 * model DTOs.
 */
package se.pelrabex.live.web.dto.pages.layout.menuitemsettings;

import java.util.ArrayList;
import java.util.List;

import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemSettingsDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;

public class PagesLatestChangesMenuItemSettingsDto implements PagesMenuItemSettingsDto {

    private int numOfItems = 5;
    private final List<MtbLiveModelDto> models = new ArrayList<>();

    public int getNumOfItems() {
        return numOfItems;
    }

    public void setNumOfItems(int numOfItems) {
        this.numOfItems = numOfItems;
    }

    /**
     * Live list with no setter; callers fill it through this getter.
     */
    public List<MtbLiveModelDto> getModels() {
        return models;
    }
}
