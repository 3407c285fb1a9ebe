/*
 * Settings for a menu item that points to a list by UUID, with two flags that both start false:
 * whether to filter on the active model and whether to show as a submenu.
 */
package se.pelrabex.live.web.dto.pages.layout.menuitemsettings;

import java.util.UUID;

import se.pelrabex.live.web.dto.pages.layout.PagesMenuItemSettingsDto;

public class PagesListMenuItemSettingsDto implements PagesMenuItemSettingsDto {

    /**
     * Null until set; nothing here checks it.
     */
    private UUID listUuid;
    private boolean filterOnActiveModel;
    private boolean showAsSubMenu;

    public UUID getListUuid() {
        return listUuid;
    }

    public void setListUuid(UUID listUuid) {
        this.listUuid = listUuid;
    }

    public boolean isFilterOnActiveModel() {
        return filterOnActiveModel;
    }

    public void setFilterOnActiveModel(boolean filterOnActiveModel) {
        this.filterOnActiveModel = filterOnActiveModel;
    }

    public boolean isShowAsSubMenu() {
        return showAsSubMenu;
    }

    public void setShowAsSubMenu(boolean showAsSubMenu) {
        this.showAsSubMenu = showAsSubMenu;
    }
}
