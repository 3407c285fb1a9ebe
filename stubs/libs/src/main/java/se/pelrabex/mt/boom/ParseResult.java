package se.pelrabex.mt.boom;

/**
 * Stand-in for the BooM expression library (not on any registry): the outcome of parsing an
 * expression, either a matcher or the syntax error.
 */
public final class ParseResult {

    private final Matcher matcher;
    private final String error;

    ParseResult(Matcher matcher, String error) {
        this.matcher = matcher;
        this.error = error;
    }

    public boolean isParseOK() {
        return matcher != null;
    }

    public String getError() {
        return error;
    }

    Matcher getMatcher() {
        return matcher;
    }
}
