/*
 * Maps translation keys to language maps and flattens them into top-level JSON properties. On
 * reading, Jackson passes each property to putTranslation, and on writing, getTranslations
 * supplies the entries.
 */
package se.pelrabex.live.web.dto.pages;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.HashMap;
import java.util.Map;

import se.pelrabex.live.web.dto.LangMapDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;

public class PagesTranslationsDto {
    
    private Map<String, LangMapDto> keyToTranslations = new HashMap<>();

    @JsonAnyGetter
    public Map<String, LangMapDto> getTranslations() {
        // Returns the live internal map, so edits through it change this object.
        return keyToTranslations;
    }
    
    @JsonAnySetter
    public void putTranslation(String key,
            Map<MtbLiveLocaleDto, String> translations) {
        // A key that repeats replaces the entry stored earlier for that key.
        keyToTranslations.put(key, LangMapDto.fromMap(translations));
    }
}
