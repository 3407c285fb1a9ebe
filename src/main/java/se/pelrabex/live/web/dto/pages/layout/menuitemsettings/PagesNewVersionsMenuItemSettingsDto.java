/*
 * Settings for a new-versions menu item: a day count and a list of model DTOs.
 */
package se.pelrabex.live.web.dto.pages.layout.menuitemsettings;

import java.util.ArrayList;
import java.util.List;

import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemSettingsDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelDto;

public class PagesNewVersionsMenuItemSettingsDto implements PagesMenuItemSettingsDto {

    /**
     * Boxed Integer with no default, so it stays null until set, unlike the int default of 5 in
     * the latest-changes settings.
     */
    private Integer numOfDays;
    private final List<MtbLiveModelDto> models = new ArrayList<>();

    public Integer getNumOfDays() {
        return numOfDays;
    }

    public void setNumOfDays(Integer numOfDays) {
        this.numOfDays = numOfDays;
    }

    /**
     * Live list with no setter; callers add models through it.
     */
    public List<MtbLiveModelDto> getModels() {
        return models;
    }
}
