/*
 * Describes a relation type by a type string, a per-locale name, per-locale forward and reverse
 * labels, and a selected flag that starts true. The three LangMapDto fields are created once and
 * never replaced. Setters that take a whole map copy it in with clearAndReplace, single-locale
 * setters add or overwrite one entry, and the map getters return unmodifiable views.
 */
package se.pelrabex.live.web.dto.pages.layout;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public class PagesRelationTypeDto {
	private String type;
	private final LangMapDto name;
	private final LangMapDto labelForward;
	private final LangMapDto labelReverse;
	private boolean selected = true;

	public PagesRelationTypeDto() {
		this.name = new LangMapDto();
		this.labelForward = new LangMapDto();
		this.labelReverse = new LangMapDto();
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Uses a plain get, unlike the label getters, which fall back to an empty string when a locale
	 * has no entry.
	 */
	public String getName(final MtbLiveLocaleDto locale) {
		return this.name.get(locale);
	}

	public void setName(final MtbLiveLocaleDto locale, final String name) {
		this.name.put(locale, name);
	}

	public LangMapDto getName() {
		return this.name.unmodifiable();
	}

	/**
	 * Copies the entries of the given map into the existing one, so the field keeps its identity
	 * and the caller's map is not shared.
	 */
	public void setName(final LangMapDto name) {
		this.name.clearAndReplace(name);
	}

	public String getLabelForward(final MtbLiveLocaleDto languageCode) {
		// A locale without a forward label gives "" rather than a missing value.
		return this.labelForward.getOrDefault(languageCode, "");
	}

	public void setLabelForward(final MtbLiveLocaleDto language, final String label) {
		this.labelForward.put(language, label);
	}

	public LangMapDto getLabelForward() {
		return this.labelForward.unmodifiable();
	}

	public void setLabelForward(final LangMapDto labelForward) {
		this.labelForward.clearAndReplace(labelForward);
	}

	public String getLabelReverse(final MtbLiveLocaleDto languageCode) {
		// Behaves like getLabelForward: a missing reverse label gives "".
		return this.labelReverse.getOrDefault(languageCode, "");
	}

	public void setLabelReverse(final MtbLiveLocaleDto language, final String label) {
		this.labelReverse.put(language, label);
	}

	public LangMapDto getLabelReverse() {
		return this.labelReverse.unmodifiable();
	}

	public void setLabelReverse(final LangMapDto labelReverse) {
		this.labelReverse.clearAndReplace(labelReverse);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(final boolean selected) {
		this.selected = selected;
	}
}
