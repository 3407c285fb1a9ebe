package se.pelrabex.mt.boom;

import se.pelrabex.mt.boom.context.Context;

/**
 * Stand-in for the BooM expression library (not on any registry): a parsed expression, evaluated
 * against the values of a context.
 */
@FunctionalInterface
public interface Matcher {

    boolean match(Context context);
}
