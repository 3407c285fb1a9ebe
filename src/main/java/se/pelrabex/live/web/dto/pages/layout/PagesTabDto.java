/*
 * Describes a tab as per-locale titles plus an ordered list of fields. Required content is derived
 * from each field's type for a given layout. Field order in the list is kept, and reorderFields
 * moves entries within it.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

@JsonPropertyOrder({"titles", "showOnDesktop", "showOnMobile", "fields"})
public class PagesTabDto {

	private final LangMapDto titles = new LangMapDto();
	private final List<PagesFieldDto> fields = new ArrayList<>();

	// Asks each field's type for its required content under the given layout and flattens the
	// results. Two fields of the same type report the same content twice.
	@JsonIgnore
	public Stream<PagesRequiredContent> getRequiredContent(final PagesLayoutType layout) {
		return this.fields.stream().map(PagesFieldDto::getType)
				.flatMap(type -> type.getRequiredContent(layout));
	}

	@JsonIgnore
	public Stream<PagesFieldDto> getUsedFields() {
		return this.fields.stream();
	}

	public String getTitle(final MtbLiveLocaleDto locale) {
		// A locale without a title gives "".
		return this.titles.getOrDefault(locale, "");
	}

	public void setTitle(final MtbLiveLocaleDto locale, final String newTitle) {
		// Rejects a null locale or title with a NullPointerException that carries the given
		// message.
		this.titles.put(Objects.requireNonNull(locale, "locale is null"), Objects.requireNonNull(newTitle, "newTitle is null"));
	}

	public LangMapDto getTitles() {
		return this.titles.unmodifiable();
	}

	public void setTitles(final LangMapDto titles) {
		this.titles.clearAndReplace(titles);
	}

	public List<PagesFieldDto> getFields() {
		return Collections.unmodifiableList(this.fields);
	}

	public void setFields(final List<PagesFieldDto> fields) {
		this.fields.clear();
		this.fields.addAll(fields);
	}

	public void removeFields(final Collection<PagesFieldDto> fieldsToRemove) {
		// Removes every field equal to any member of the collection, including repeated
		// occurrences.
		this.fields.removeAll(fieldsToRemove);
	}

	// Invalid indexes are silently ignored. The target may equal size: with [A,B,C], moving from 0
	// to 3 removes A to get [B,C], then inserts at min(3,2)=2, giving [B,C,A]. Moving from 2 to 0
	// gives [C,A,B].
	public void reorderFields(final int fromIndex, final int toIndex) {
		if (fromIndex > -1 && fromIndex < this.fields.size() && toIndex > -1 && toIndex <= this.fields.size()) {
			final PagesFieldDto fieldToMove = this.fields.remove(fromIndex);
			// the list is one shorter after the removal, so an index at the old end means the new end
			this.fields.add(Math.min(toIndex, this.fields.size()), fieldToMove);
		}
	}

	public void addField(final PagesFieldDto fieldDto) {
		// A null field is rejected with a NullPointerException.
		this.fields.add(Objects.requireNonNull(fieldDto));
	}

	public void removeField(final PagesFieldDto fieldDto) {
		// Removes only the first field equal to the argument, and does nothing if no field
		// matches.
		this.fields.remove(fieldDto);
	}
}
