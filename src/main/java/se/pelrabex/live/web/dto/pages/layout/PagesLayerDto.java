/*
 * Describes one layer in a layout: an id, an icon, a model type, optional per-locale titles and
 * three flags that all start as true, so JSON that omits them leaves them true. The layout keeps
 * these in a map and reads the include flag to build its set of included layer IDs.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import se.pelrabex.live.web.dto.LangMapDto;

/**
 * Jackson writes icon, visible, allowHiding and titles first, in that order, and the other
 * properties after them.
 */
@JsonPropertyOrder({ "icon", "visible", "allowHiding", "titles" })
public class PagesLayerDto {

  private long id;

  private String icon;
  private boolean visible = true;
  private boolean allowHiding = true;
  private boolean include = true;
  private String modelType;
  private LangMapDto titles;

  public PagesLayerDto() {
  }

  public long getId() {
    return id;
  }

  public void setId(long id) {
    this.id = id;
  }

  public String getIcon() {
    return icon;
  }

  @JsonProperty(value = "icon", required = true)
  public void setIcon(String icon) {
    this.icon = icon;
  }

  public boolean isVisible() {
    return visible;
  }

  @JsonProperty
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public boolean isAllowHiding() {
    return allowHiding;
  }


  public void setAllowHiding(boolean allowHiding) {
    this.allowHiding = allowHiding;
  }

  public boolean isInclude() {
    return include;
  }

  /**
   * True if the layer should be included in the layout.
   * The default is <code>true</code>.
   */
  public void setInclude(boolean include) {
    this.include = include;
  }

  public String getModelType() {
    return modelType;
  }

  public void setModelType(String modelType) {
    this.modelType = modelType;
  }

  // Returns null while no titles are set, and otherwise the unmodifiable() form of the stored map.
  // setTitles keeps that map by reference rather than copying it.
  public LangMapDto getTitles() {
    return titles == null ? null : titles.unmodifiable();
  }

  @JsonProperty
  public void setTitles(LangMapDto titles) {
    this.titles = titles;
  }


}
