/*
 * Holds the display settings of the model area: breadcrumbs, shadows, icons, stroke and fill
 * styling, per-object settings, popup containers and minimap. Scalar fields start at defaults, and
 * four of those defaults are public constants so that isDefaultSettings can compare against them.
 * The two lists are final and never handed out directly. Getters return read-only views, and
 * setters replace the contents in place, so the list objects stay the same for the life of the
 * instance.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public class PagesModelAreaSettingsDto {
	public static final String DEFAULT_STROKE_COLOR = "#4a4a4a";
	public static final int DEFAULT_STROKE_WIDTH = 1;
	public static final String DEFAULT_FILL_COLOR = "#ff9326";
	/**
	 * These four constants serve both as the initial field values and as the reference values in
	 * isDefaultSettings, so changing one changes both the defaults and that check.
	 */
	public static final boolean DEFAULT_USE_FILL_COLOR = false;

	private boolean breadcrumbs = true;
	private boolean shadowsOnObjects = false;
	private String breakdownIcons = "icon:o16/nav_down.png";
	private String informationIcons = "icon:o16/information.png";
	private String strokeColor = DEFAULT_STROKE_COLOR;
	private int strokeWidth = DEFAULT_STROKE_WIDTH;
	private String fillColor = DEFAULT_FILL_COLOR;
	private boolean useFillColor = DEFAULT_USE_FILL_COLOR;
	/**
	 * Per-layout object settings, looked up by layout id in getSettingsForObjectsByLayoutId. The
	 * list may hold several entries with the same id.
	 */
	private final List<PagesSettingsForObjects> settingsForObjects = new ArrayList<>();
	private boolean scrollableModel = false;
	private boolean showPopup = false;
	/**
	 * Starts with one default object container, added by the constructor.
	 */
	private final List<PagesContainerDto> popupSettings = new ArrayList<>();
	private boolean showMiniMap = false;

	/**
	 * A new instance always has exactly one popup container, even though showPopup starts false. A
	 * later setPopupSettings call discards it together with anything else in the list.
	 */
	public PagesModelAreaSettingsDto() {
		this.popupSettings.add(PagesContainerDto.newDefaultObjectContainer());
	}

	public boolean isBreadcrumbs() {
		return breadcrumbs;
	}

	public void setBreadcrumbs(final boolean breadcrumbs) {
		this.breadcrumbs = breadcrumbs;
	}

	public boolean isShadowsOnObjects() {
		return shadowsOnObjects;
	}

	public void setShadowsOnObjects(final boolean shadowsOnObjects) {
		this.shadowsOnObjects = shadowsOnObjects;
	}

	public String getBreakdownIcons() {
		return breakdownIcons;
	}

	public void setBreakdownIcons(final String breakdownIcons) {
		this.breakdownIcons = breakdownIcons;
	}

	public String getInformationIcons() {
		return informationIcons;
	}

	public void setInformationIcons(final String informationIcons) {
		this.informationIcons = informationIcons;
	}

	public String getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(final String strokeColor) {
		this.strokeColor = strokeColor;
	}

	public int getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(final int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public String getFillColor() {
		return fillColor;
	}

	public void setFillColor(final String fillColor) {
		this.fillColor = fillColor;
	}

	public boolean getUseFillColor() {
		return useFillColor;
	}

	public void setUseFillColor(final boolean useFillColor) {
		this.useFillColor = useFillColor;
	}

	public List<PagesSettingsForObjects> getSettingsForObjects() {
		// Returns a read-only view, not a copy. Callers see later changes but must use
		// setSettingsForObjects to make them.
		return Collections.unmodifiableList(this.settingsForObjects);
	}

	/**
	 * Scans the list in order and compares layout ids with ==. If several entries share the id,
	 * any one of them may be returned, and an empty list gives Optional.empty().
	 */
	public Optional<PagesSettingsForObjects> getSettingsForObjectsByLayoutId(final long layoutId) {
		return this.settingsForObjects.stream()
				.filter(settings -> settings.getLayoutId() == layoutId)
				.findAny();
	}

	public void setSettingsForObjects(final List<PagesSettingsForObjects> settingsForObjects) {
		// The list is cleared before it is filled. A null argument therefore throws from addAll
		// only after the old entries are gone.
		this.settingsForObjects.clear();
		this.settingsForObjects.addAll(settingsForObjects);
	}

	public boolean isScrollableModel() {
		return scrollableModel;
	}

	public void setScrollableModel(final boolean scrollableModel) {
		this.scrollableModel = scrollableModel;
	}

	public boolean isShowPopup() {
		return showPopup;
	}

	public void setShowPopup(final boolean showPopup) {
		this.showPopup = showPopup;
	}

	public List<PagesContainerDto> getPopupSettings() {
		return Collections.unmodifiableList(this.popupSettings);
	}

	/**
	 * Replaces the whole popup list, including the container added by the constructor. An empty
	 * argument leaves no popup containers at all.
	 */
	public void setPopupSettings(final List<PagesContainerDto> popupSettings) {
		this.popupSettings.clear();
		this.popupSettings.addAll(popupSettings);
	}

	public boolean isShowMiniMap() {
		return showMiniMap;
	}

	public void setShowMiniMap(final boolean showMiniMap) {
		this.showMiniMap = showMiniMap;
	}

	/**
	 * @return true if all model area settings related to styling of stroke and fill has their default value
	 */
	@JsonIgnore
	public boolean isDefaultSettings() {
		// Only fill color, useFillColor, stroke color and stroke width are compared. The icons and
		// the flags do not affect the result.
		return DEFAULT_FILL_COLOR.equals(this.fillColor)
				&& DEFAULT_USE_FILL_COLOR == this.useFillColor
				&& DEFAULT_STROKE_COLOR.equals(this.strokeColor)
				&& DEFAULT_STROKE_WIDTH == this.strokeWidth;
	}

}
