/*
 * Checks how Features reads its property: names split on commas, trimmed and matched
 * case-sensitively, with a null or blank property enabling no feature.
 */
package se.pelrabex.live.web.injection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FeaturesTest {

    @Test
    void commaSeparatedTrimmedCaseSensitiveNames() {
        Features features = new Features(" markdown ,beta");
        assertTrue(features.hasFeature("markdown"));
        assertTrue(features.hasFeature("beta"));
        assertFalse(features.hasFeature("Markdown"));
        assertFalse(features.hasFeature("markdown ,beta"));
    }

    @Test
    void nullOrBlankPropertyEnablesNothing() {
        assertFalse(new Features(null).hasFeature("markdown"));
        // A blank property must not leave an empty-string feature behind after trimming.
        assertFalse(new Features("  ").hasFeature(""));
    }
}
