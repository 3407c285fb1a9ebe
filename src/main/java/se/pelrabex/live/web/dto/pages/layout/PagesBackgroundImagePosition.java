/*
 * Background image positions written to JSON as lowercase strings through getKey. fromString
 * upper-cases its input, so "Cover" reads as COVER, null gives null, and unknown text makes
 * valueOf throw IllegalArgumentException.
 */
package se.pelrabex.live.web.dto.pages.layout;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum PagesBackgroundImagePosition {
    CENTER,
    LEFT,
    RIGHT,
    FILL,
    COVER;
    
    
    @JsonCreator
    public static PagesBackgroundImagePosition fromString(String key) {
        return key == null? null : valueOf(key.toUpperCase());
    }
    
    @JsonValue
    public String getKey() {
        return name().toLowerCase();
    }
}
