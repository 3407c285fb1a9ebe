package se.pelrabex.mt.boom.context;

import java.util.Optional;

/**
 * Stand-in for the BooM expression library (not on any registry): the values an expression reads.
 * {@code key} is an attribute reference without its sigil.
 */
public interface Context {

    /** The text of {@code $key}, empty when the value is missing. */
    Optional<String> asString(String key);

    /** The number of {@code #key}, empty when the value is missing or not a number. */
    Optional<Double> asDouble(String key);
}
