/*
 * Groups up to three panels under the JSON names left, right and bottom. The left panel starts as
 * an empty panel, while right and bottom stay null until they are set. Each aggregate method
 * visits the panels in the order left, right, bottom, skips null ones, and concatenates what
 * PagesPanelDto reports for each.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

@JsonPropertyOrder({"left", "right", "bottom"})
public class PagesPanelsDto {
	// Starts non-null but empty. The setter accepts null, which is why every method here filters
	// out null panels.
	private PagesPanelDto leftPanel = new PagesPanelDto();

	private PagesPanelDto rightPanel = null;

	private PagesPanelDto bottomPanel = null;

	// For example, when only the left panel is set, the result is just the left panel's required
	// content.
	@JsonIgnore
	public Stream<PagesRequiredContent> getRequiredContent() {
		return Stream.of(leftPanel, rightPanel, bottomPanel)
				.filter(Objects::nonNull)
				.flatMap(PagesPanelDto::getRequiredContent);
	}

	@JsonIgnore
	public Stream<PagesFieldDto> getUsedFields() {
		return Stream.of(leftPanel, rightPanel, bottomPanel)
				.filter(Objects::nonNull)
				.flatMap(PagesPanelDto::getUsedFields);
	}

	@JsonIgnore
	public Stream<PagesFieldDto> getUsedModelFields() {
		return Stream.of(leftPanel, rightPanel, bottomPanel)
				.filter(Objects::nonNull)
				.flatMap(PagesPanelDto::getUsedModelFields);
	}

	@JsonIgnore
	public Stream<PagesFieldDto> getUsedObjectFields() {
		return Stream.of(leftPanel, rightPanel, bottomPanel)
				.filter(Objects::nonNull)
				.flatMap(PagesPanelDto::getUsedObjectFields);
	}

	@JsonProperty("left")
	public PagesPanelDto getLeftPanel() {
		return leftPanel;
	}

	public void setLeftPanel(final PagesPanelDto leftPanel) {
		this.leftPanel = leftPanel;
	}

	@JsonProperty("right")
	public PagesPanelDto getRightPanel() {
		return rightPanel;
	}

	public void setRightPanel(PagesPanelDto rightPanel) {
		this.rightPanel = rightPanel;
	}

	@JsonProperty("bottom")
	public PagesPanelDto getBottomPanel() {
		return bottomPanel;
	}

	public void setBottomPanel(PagesPanelDto bottomPanel) {
		this.bottomPanel = bottomPanel;
	}

	// Builds a new mutable list on each call. Adding to it or removing from it does not change
	// which panels this object holds.
	@JsonIgnore
	public List<PagesPanelDto> getAllPanels() {
		List<PagesPanelDto> panels = new ArrayList<>();
		if (leftPanel != null) {
			panels.add(leftPanel);
		}
		if (rightPanel != null) {
			panels.add(rightPanel);
		}
		if (bottomPanel != null) {
			panels.add(bottomPanel);
		}
		return panels;
	}
}
