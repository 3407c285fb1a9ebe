/*
 * Holds one string per locale, such as a label in several languages. Jackson writes the entries as
 * top-level properties through toMap and reads unknown properties back through the String put,
 * turning each name into a locale with valueOf. The factories and the public constructor give a
 * mutable instance. unmodifiable() wraps the same map, so changes made through the original still
 * show through the view.
 */
package se.pelrabex.live.web.dto;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public class LangMapDto {

    public static LangMapDto fromMap(Map<MtbLiveLocaleDto, String> map) {
        return new LangMapDto(new HashMap<>(map));
    }

    public static LangMapDto fromObject(Function<MtbLiveLocaleDto, String> getter, Collection<MtbLiveLocaleDto> locales) {
        // Collectors.toMap throws on a duplicate locale or a null getter result, and fromMap then
        // copies the collected map.
        return fromMap(locales.stream().collect(Collectors.toMap(Function.identity(), getter)));
    }

    public static LangMapDto of(MtbLiveLocaleDto lang1, String s1, MtbLiveLocaleDto lang2, String s2) {
        // Map.of rejects null keys, null values and lang1 equal to lang2.
        return new LangMapDto(new HashMap<>(Map.of(lang1, s1, lang2, s2)));
    }

    public static LangMapDto of(MtbLiveLocaleDto lang1, String s1) {
        return new LangMapDto(new HashMap<>(Map.of(lang1, s1)));
    }

    public static LangMapDto all(Collection<MtbLiveLocaleDto> locales, String defaultString) {
        // Each locale gets the same defaultString, and a null default throws.
        return new LangMapDto(locales.stream().collect(Collectors.toMap(Function.identity(), (p) -> defaultString)));
    }

    private Map<MtbLiveLocaleDto, String> langMap;

    public LangMapDto() {
        // Needed by Jackson, which then fills the empty map through the String put.
        this(new HashMap<>());
    }

    private LangMapDto(Map<MtbLiveLocaleDto, String> map) {
        langMap = Objects.requireNonNull(map);
    }

    public void put(MtbLiveLocaleDto key, String value) {
        langMap.put(key, value);
    }

    @JsonAnySetter
    public void put(String lang, String value) {
        langMap.put(MtbLiveLocaleDto.valueOf(lang), value);
    }

    public String get(MtbLiveLocaleDto lang) {
        return langMap.get(lang);
    }

    public String getOrDefault(MtbLiveLocaleDto lang, String def) {
        return langMap.getOrDefault(lang, def);
    }

    @JsonAnyGetter
    public Map<MtbLiveLocaleDto, String> toMap() {
        // The returned map is the internal one, so changes to it write through.
        return langMap;
    }

    public void clearAndReplace(LangMapDto other) {
        // If other is this object, clearing first empties the source as well, so the result is an
        // empty map.
        langMap.clear();
        langMap.putAll(other.langMap);
    }

    public void retain(Collection<MtbLiveLocaleDto> locales) {
        // collect first so the map is not modified while its key set is streamed
        langMap.keySet().stream()
                .filter((p) -> !locales.contains(p))
                .collect(Collectors.toList())
                .forEach(langMap::remove);
    }

    public LangMapDto unmodifiable() {
        // Mutators called on the view throw UnsupportedOperationException.
        return new LangMapDto(Collections.unmodifiableMap(langMap));
    }
}
