/*
 * Parses a comma-separated list of flag names into a set and answers membership checks against it.
 * A null or blank input gives an empty set.
 */
package se.pelrabex.live.web.injection;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Flags based on the unique installation.
 */
public class Features {

    private final Set<String> features;

    public static Features noFeatures() {
        return new Features(Set.of());
    }

    private Features(Set<String> features) {
        this.features = features;
    }

    public Features(String jndiProperty) {
        if (jndiProperty == null || jndiProperty.isBlank()) {
            this.features = Set.of();
        } else {
            // Each entry is trimmed and duplicates collapse in the set, so "a, b,a" gives the two
            // flags a and b.
            this.features = Stream.of(jndiProperty.split(","))
                    .map(String::trim)
                    .collect(Collectors.toSet());
        }
    }

    /**
     * Matching is exact and case-sensitive against the trimmed names.
     */
    public boolean hasFeature(String featureName) {
        return features.contains(featureName);
    }

}
