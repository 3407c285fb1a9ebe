/*
 * Immutable value that pairs a language UUID with its locale. Jackson builds it from JSON through
 * the annotated constructor, and it can also be copied from a backend MtbLiveLanguageDto; equals
 * and hashCode let it serve as a set element or map key.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;
import java.util.UUID;

import se.pelrabex.mt.backend.dto.live.MtbLiveLanguageDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

/**
 * A repository language included in the layout: its UUID and locale. Equal when both are.
 */
public class PagesLanguageDto {

    private final UUID uuid;
    private final MtbLiveLocaleDto locale;

    @JsonCreator
    public PagesLanguageDto(@JsonProperty("uuid") UUID uuid, @JsonProperty("locale") MtbLiveLocaleDto locale) {
        this.uuid = uuid;
        this.locale = locale;
    }

    /**
     * Reads the two getters once and keeps no reference to the source object.
     */
    public PagesLanguageDto(MtbLiveLanguageDto language) {
        this(language.getUuid(), language.getLocale());
    }

    public UUID getUuid() {
        return uuid;
    }

    public MtbLiveLocaleDto getLocale() {
        return locale;
    }

    @Override
    public boolean equals(Object o) {
        // Locale is compared with ==, as for enum constants; hashCode uses the same two fields, so
        // equal instances hash alike.
        return o instanceof PagesLanguageDto other
                && Objects.equals(uuid, other.uuid)
                && locale == other.locale;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uuid, locale);
    }
}
