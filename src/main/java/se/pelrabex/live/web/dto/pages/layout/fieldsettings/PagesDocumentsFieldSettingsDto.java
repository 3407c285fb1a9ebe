/*
 * Settings for a documents field with a single flag, sortOnDocumentTypes, that starts false and is
 * read and written through one getter and setter pair.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;

public class PagesDocumentsFieldSettingsDto implements PagesFieldSettingsDto {
  private boolean sortOnDocumentTypes = false;

  public boolean isSortOnDocumentTypes() {
    return sortOnDocumentTypes;
  }

  public void setSortOnDocumentTypes(boolean sortOnDocumentTypes) {
    this.sortOnDocumentTypes = sortOnDocumentTypes;
  }

}
