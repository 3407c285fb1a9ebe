/*
 * Settings for a relations field, holding a list of relation types.
 */
package se.pelrabex.live.web.dto.pages.layout.fieldsettings;

import java.util.ArrayList;
import java.util.List;

import se.pelrabex.live.web.dto.pages.layout.PagesFieldSettingsDto;
import se.pelrabex.live.web.dto.pages.layout.PagesRelationTypeDto;

public class PagesRelationsFieldSettingsDto implements PagesFieldSettingsDto {
  /**
   * Starts empty rather than null. The getter returns this list itself, so a caller's changes
   * reach it, and the setter replaces the reference with whatever list is passed.
   */
  private List<PagesRelationTypeDto> relations = new ArrayList<>();

  public List<PagesRelationTypeDto> getRelations() {
    return relations;
  }

  public void setRelations(List<PagesRelationTypeDto> relations) {
    this.relations = relations;
  }

}
