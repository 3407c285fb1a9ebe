/*
 * Root of a Pages layout as exchanged with Jackson: layers keyed by id, menus, function buttons,
 * languages, theme, panels, settings objects and a few flags. The collection fields are final and
 * their setters clear and refill them, so the references returned by getLayers, getMenus and
 * getFunctionButtons stay bound to the live data. Helpers marked @JsonIgnore filter layers by
 * their include flag and walk the menus and their submenus to collect items or settings of a given
 * type. Unknown JSON properties are skipped instead of failing the read.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PagesLayoutDto {

  /**
   * VERSION is a class constant kept apart from the version field, which holds whatever setVersion
   * was given.
   */
  public static final int VERSION = 8;
  private static final Logger LOG = Logger.getLogger(PagesLayoutDto.class.getName());
  private int version;
  private final Map<Long, PagesLayerDto> layers = new HashMap<>();
  private long startModelId;
  private final List<PagesMenuDto> menus = new ArrayList<>();
  private final List<PagesFunctionButtonDto> functionButtons = new ArrayList<>();
  private final Set<PagesLanguageDto> includedLanguages = new HashSet<>();
  private final PagesModelAreaSettingsDto modelAreaSettingsDto = new PagesModelAreaSettingsDto();
  private final PagesAdvancedSettingsDto advancedSettingsDto = new PagesAdvancedSettingsDto();
  private PagesPanelsDto panels = new PagesPanelsDto();
  /**
   * Starts as an empty string, and defaultLocale starts as en_GB, so a layout read without these
   * properties keeps those values.
   */
  private String startModelWebId = "";
  private PagesTheme theme = new PagesTheme();
  private MtbLiveLocaleDto defaultLocale = MtbLiveLocaleDto.en_GB;

  private boolean isPreview = false;
  private PagesContentDto contentDto = new PagesContentDto();
  private boolean showTutorial;
  private boolean edit;
  private PagesMenuDesignDto menuDesignDto = new PagesMenuDesignDto();

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public Map<Long, PagesLayerDto> getLayers() {
    return layers;
  }

  /**
   * Returns IDs of layers that are included in the layout.
   */
  @JsonIgnore
  public Set<Long> getIncludedLayerIDs() {
    // Uses each layer's own id field, not its map key, so a layer stored under a different key
    // still reports its id field. Equal ids collapse into one entry of the set.
    return layers.values().stream().filter(PagesLayerDto::isInclude).map(PagesLayerDto::getId).collect(Collectors.toSet());
  }

  /**
   * Copies the entries into the final map. A null argument makes putAll throw only after the map
   * has already been cleared.
   */
  public void setLayers(Map<Long, PagesLayerDto> layers) {
    this.layers.clear();
    this.layers.putAll(layers);
  }

  public PagesPanelsDto getPanels() {
    return panels;
  }

  public void setPanels(PagesPanelsDto panels) {
    this.panels = panels;
  }

  /**
   * The property is named startModel in JSON, and the numeric startModelId is a separate property.
   */
  @JsonProperty("startModel")
  public String getStartModelWebId() {
    return startModelWebId;
  }

  public void setStartModelWebId(String startModelWebId) {
    this.startModelWebId = startModelWebId;
  }

  public long getStartModelId() {
    return startModelId;
  }

  public void setStartModelId(long startModelId) {
    this.startModelId = startModelId;
  }

  public PagesTheme getTheme() {
    return theme;
  }

  public void setTheme(PagesTheme theme) {
    this.theme = theme;
  }

  public List<PagesMenuDto> getMenus() {
    return menus;
  }

  public PagesMenuDesignDto getMenuDesignDto() {
    return menuDesignDto;
  }

  public void setMenuDesignDto(PagesMenuDesignDto menuDesignDto) {
    this.menuDesignDto = menuDesignDto;
  }

  @JsonIgnore
  public Stream<PagesMenuItemDto> getAllMenuItemsRecursively() {
    // Concatenates each menu's item stream in menu order.
    return menus != null ? menus.stream().flatMap(PagesMenuDto::getAllMenuItemsRecursively) : Stream.empty();
  }

  /**
   * Keeps only the items whose settings are instances of cls. For example, passing
   * PagesSubMenuMenuItemSettingsDto.class yields the settings of every submenu item the walk
   * reaches.
   */
  @JsonIgnore
  public <T> Stream<T> getAllMenuItemSettingsRecursively(Class<T> cls) {
    return getAllMenuItemsRecursively()
        .map(item -> item.getSettings(cls))
        .filter(Optional::isPresent)
        .map(Optional::get);
  }

  /**
   * The list is cleared before requireNonNull runs, so a null argument leaves the menus empty and
   * then throws NullPointerException. setFunctionButtons behaves the same way.
   */
  public void setMenus(List<PagesMenuDto> menus) {
    this.menus.clear();
    this.menus.addAll(Objects.requireNonNull(menus));
  }

  public List<PagesFunctionButtonDto> getFunctionButtons() {
    return functionButtons;
  }

  public void setFunctionButtons(List<PagesFunctionButtonDto> functionButtons) {
    this.functionButtons.clear();

    this.functionButtons.addAll(Objects.requireNonNull(functionButtons));
  }

  public Set<PagesLanguageDto> getIncludedLanguages() {

    // Returns a read-only view, so any change must go through setIncludedLanguages, which replaces
    // the whole set.
    return Collections.unmodifiableSet(includedLanguages);
  }

  @Deprecated
  public void setIncludedLanguages(Set<PagesLanguageDto> languagesFromJson) {
    includedLanguages.clear();
    includedLanguages.addAll(languagesFromJson);
  }

  public MtbLiveLocaleDto getDefaultLocale() {
    return defaultLocale;
  }

  /**
   * A null locale is logged and ignored, which keeps the previous value; that is en_GB unless a
   * locale was set before.
   */
  public void setDefaultLocale(MtbLiveLocaleDto locale) {
    if (locale == null) {
      LOG.warning("Trying to sett null locale");
      return;
    }
    defaultLocale = Objects.requireNonNull(locale);
  }

  public PagesModelAreaSettingsDto getModelAreaSettingsDto() {
    return modelAreaSettingsDto;
  }

  public PagesAdvancedSettingsDto getAdvancedSettingsDto() {
    return advancedSettingsDto;
  }

  public boolean isPreview() {
    return isPreview;
  }

  public void setPreview(boolean preview) {
    isPreview = preview;
  }

  public boolean isShowTutorial() {
    return showTutorial;
  }

  public void setShowTutorial(boolean showTutorial) {
    this.showTutorial = showTutorial;
  }

  public boolean isEdit() {
    return edit;
  }

  public void setEdit(boolean edit) {
    this.edit = edit;
  }

  public PagesContentDto getContentDto() {
    return contentDto;
  }

  public void setContentDto(PagesContentDto contentDto) {
    this.contentDto = contentDto;
  }
}
