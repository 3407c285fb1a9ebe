/*
 * Names each kind of menu item, pairing the string it is written as in JSON with an icon
 * reference. It also tells which content a given kind of item needs before it can be shown.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.stream.Stream;

public enum PagesMenuItemType {
	MODEL("model", "icon:t16/document_empty_landscape.png"),
	OBJECT("object", "icon:t16/objects.png"),
	DOCUMENT("document", "icon:t16/document_empty.png"),
	LIST("list", "icon:t16/list.png"),
	MATRIX("matrix", "icon:o16/table.png"),
	LATEST_CHANGES("latestChanges", "icon:t16/calendar_clock.png"),
	NEW_VERSIONS("newVersions", "icon:t16/clock_back.png"),
	SUB_MENU("submenu", "icon:t16/drop_down_list.png"),
	NOT_AVAILABLE_IN_PREVIEW("notAvailableInPreview", "");

	/**
	 * Jackson writes each constant as this string, so LATEST_CHANGES appears as "latestChanges"
	 * rather than as its constant name.
	 */
	@JsonValue
	private String name;
	private String icon;

	private PagesMenuItemType(String name, String icon) {
		this.name = name;
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	/**
	 * Only LIST, MATRIX, LATEST_CHANGES and NEW_VERSIONS need content, one kind each. Every other
	 * type yields an empty stream, so callers can flatMap over many items without null checks.
	 */
	public Stream<PagesRequiredContent> getRequiredContent() {
		switch (this) {
			case LIST:
				return Stream.of(PagesRequiredContent.LISTS);
			case MATRIX:
				return Stream.of(PagesRequiredContent.MATRIX);
			case LATEST_CHANGES:
				return Stream.of(PagesRequiredContent.LATEST_CHANGES);
			case NEW_VERSIONS:
				return Stream.of(PagesRequiredContent.NEW_VERSIONS);
			default:
				return Stream.empty();
		}
	}
}
