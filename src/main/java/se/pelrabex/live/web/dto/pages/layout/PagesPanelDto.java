/*
 * Describes one side panel as two ordered container lists, one for models and one for objects,
 * plus a link-target flag. The aggregate methods walk every container in both lists and flatten
 * what each one reports into a single stream. Those methods are marked @JsonIgnore, so only the
 * lists and the flag are written to JSON.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

@JsonPropertyOrder({"model", "object", "linkTarget", "showOnMobile"})
public class PagesPanelDto {
	private final List<PagesContainerDto> modelContainers = new ArrayList<>();
	private final List<PagesContainerDto> objectContainers = new ArrayList<>();
	private boolean linkTarget = false;

	// A plain new PagesPanelDto has no containers at all. This factory adds one default model
	// container and one default object container, so the result is not isEmpty().
	public static PagesPanelDto createDefaultPanelDto() {
		final PagesPanelDto panelDto = new PagesPanelDto();
		panelDto.addModelContainer(PagesContainerDto.newDefaultModelContainer());
		panelDto.addObjectContainer(PagesContainerDto.newDefaultObjectContainer());
		return panelDto;
	}

	// Model containers are asked with the MODEL layout and object containers with OBJECT, so the
	// same container can report different content depending on which list holds it. Duplicates are
	// not removed.
	@JsonIgnore
	public Stream<PagesRequiredContent> getRequiredContent() {
		return Stream.concat(
				this.modelContainers.stream().flatMap(container -> container.getRequiredContent(PagesLayoutType.MODEL)),
				this.objectContainers.stream().flatMap(container -> container.getRequiredContent(PagesLayoutType.OBJECT)));
	}

	// Model fields come first, then object fields. A field used in both lists appears twice.
	@JsonIgnore
	public Stream<PagesFieldDto> getUsedFields() {
		return Stream.concat(
				this.modelContainers.stream().flatMap(PagesContainerDto::getUsedFields),
				this.objectContainers.stream().flatMap(PagesContainerDto::getUsedFields));
	}

	@JsonIgnore
	public Stream<PagesFieldDto> getUsedModelFields() {
		return this.modelContainers.stream().flatMap(PagesContainerDto::getUsedFields);
	}

	@JsonIgnore
	public Stream<PagesFieldDto> getUsedObjectFields() {
		return this.objectContainers.stream().flatMap(PagesContainerDto::getUsedFields);
	}

	@JsonProperty("model")
	public List<PagesContainerDto> getModelContainers() {
		return Collections.unmodifiableList(this.modelContainers);
	}

	// Clears the list and copies the given entries in, so the list returned by the getter stays
	// the same object.
	public void setModelContainers(final List<PagesContainerDto> modelContainers) {
		this.modelContainers.clear();
		this.modelContainers.addAll(modelContainers);
	}

	@JsonProperty("object")
	public List<PagesContainerDto> getObjectContainers() {
		return Collections.unmodifiableList(this.objectContainers);
	}

	public void setObjectContainers(final List<PagesContainerDto> objectContainers) {
		this.objectContainers.clear();
		this.objectContainers.addAll(objectContainers);
	}

	public boolean isLinkTarget() {
		return linkTarget;
	}

	public void setLinkTarget(final boolean linkTarget) {
		this.linkTarget = linkTarget;
	}

	public void addModelContainer(final PagesContainerDto containerDto) {
		this.modelContainers.add(containerDto);
	}

	public void addObjectContainer(final PagesContainerDto containerDto) {
		this.objectContainers.add(containerDto);
	}

	// Looks only at the two container lists. linkTarget does not count, so a panel holding nothing
	// but the flag is still empty.
	@JsonIgnore
	public boolean isEmpty() {
		return this.getModelContainers().isEmpty() && this.getObjectContainers().isEmpty();
	}
}
