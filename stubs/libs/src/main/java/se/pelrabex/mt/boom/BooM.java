package se.pelrabex.mt.boom;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import se.pelrabex.mt.boom.context.Context;

/**
 * Stand-in for the BooM expression library (not on any registry): parses and evaluates boolean
 * filter expressions over attribute values.
 * <pre>
 * expression := term ("or" term)*
 * term       := factor ("and" factor)*
 * factor     := "not" factor | "(" expression ")" | operand op operand
 * operand    := $key (text) | #key (number) | "text" | 'text' | number
 * op         := = | != | &lt; | &lt;= | &gt; | &gt;=
 * </pre>
 * A comparison with a missing value is false. Two texts compare as text, anything else as numbers;
 * a text that is no number makes such a comparison false.
 */
public final class BooM {

    private static final Logger LOG = Logger.getLogger(BooM.class.getName());
    private static final Pattern TOKEN = Pattern.compile(
            "\\s*(?:([$#][A-Za-z0-9_.-]+)|(\"[^\"]*\"|'[^']*')|(-?\\d+(?:\\.\\d+)?)|(!=|<=|>=|=|<|>|\\(|\\))|([A-Za-z]+))");

    private final List<String> tokens;
    private int pos;

    private BooM(List<String> tokens) {
        this.tokens = tokens;
    }

    /**
     * Parses an expression; a syntax error is logged and gives a result that is not OK.
     */
    public static ParseResult parseLogException(String expression) {
        try {
            BooM parser = new BooM(tokenize(expression));
            Matcher matcher = parser.expression();
            if (parser.pos < parser.tokens.size()) {
                throw new IllegalArgumentException("unexpected '" + parser.tokens.get(parser.pos) + "'");
            }
            return new ParseResult(matcher, null);
        } catch (IllegalArgumentException e) {
            LOG.log(Level.WARNING, "Could not parse expression \"{0}\": {1}", new Object[]{expression, e.getMessage()});
            return new ParseResult(null, e.getMessage());
        }
    }

    public static Matcher matcher(ParseResult result) {
        if (!result.isParseOK()) {
            throw new IllegalArgumentException("Expression did not parse: " + result.getError());
        }
        return result.getMatcher();
    }

    private static List<String> tokenize(String expression) {
        List<String> tokens = new ArrayList<>();
        java.util.regex.Matcher m = TOKEN.matcher(expression);
        int at = 0;
        while (at < expression.length() && !expression.substring(at).isBlank()) {
            if (!m.find(at) || m.start() != at) {
                throw new IllegalArgumentException("unexpected text at " + at);
            }
            tokens.add(m.group().trim());
            at = m.end();
        }
        return tokens;
    }

    private String peek() {
        return pos < tokens.size() ? tokens.get(pos) : null;
    }

    private String next() {
        String token = peek();
        if (token == null) {
            throw new IllegalArgumentException("unexpected end of expression");
        }
        pos++;
        return token;
    }

    private boolean accept(String keyword) {
        if (keyword.equalsIgnoreCase(peek())) {
            pos++;
            return true;
        }
        return false;
    }

    private Matcher expression() {
        Matcher left = term();
        while (accept("or")) {
            Matcher l = left, r = term();
            left = c -> l.match(c) || r.match(c);
        }
        return left;
    }

    private Matcher term() {
        Matcher left = factor();
        while (accept("and")) {
            Matcher l = left, r = factor();
            left = c -> l.match(c) && r.match(c);
        }
        return left;
    }

    private Matcher factor() {
        if (accept("not")) {
            Matcher inner = factor();
            return c -> !inner.match(c);
        }
        if (accept("(")) {
            Matcher inner = expression();
            if (!accept(")")) {
                throw new IllegalArgumentException("missing ')'");
            }
            return inner;
        }
        Function<Context, Optional<Object>> left = operand();
        String op = next();
        if (!op.matches("!=|<=|>=|=|<|>")) {
            throw new IllegalArgumentException("expected a comparison, found '" + op + "'");
        }
        Function<Context, Optional<Object>> right = operand();
        return c -> {
            Optional<Object> a = left.apply(c), b = right.apply(c);
            if (a.isEmpty() || b.isEmpty()) {
                return false;
            }
            Integer cmp = compare(a.get(), b.get());
            if (cmp == null) {
                return false;
            }
            return switch (op) {
                case "=" -> cmp == 0;
                case "!=" -> cmp != 0;
                case "<" -> cmp < 0;
                case "<=" -> cmp <= 0;
                case ">" -> cmp > 0;
                default -> cmp >= 0;
            };
        };
    }

    private Function<Context, Optional<Object>> operand() {
        String token = next();
        char first = token.charAt(0);
        if (first == '$') {
            String key = token.substring(1);
            return c -> c.asString(key).map(Object.class::cast);
        } else if (first == '#') {
            String key = token.substring(1);
            return c -> c.asDouble(key).map(Object.class::cast);
        } else if (first == '"' || first == '\'') {
            Optional<Object> text = Optional.of(token.substring(1, token.length() - 1));
            return c -> text;
        } else if (token.matches("-?\\d+(\\.\\d+)?")) {
            Optional<Object> number = Optional.of(Double.parseDouble(token));
            return c -> number;
        }
        throw new IllegalArgumentException("expected a value, found '" + token + "'");
    }

    private static Integer compare(Object a, Object b) {
        if (a instanceof String x && b instanceof String y) {
            return x.compareTo(y);
        }
        Double x = number(a), y = number(b);
        return x == null || y == null ? null : Double.compare(x, y);
    }

    private static Double number(Object value) {
        if (value instanceof Double d) {
            return d;
        }
        try {
            return Double.parseDouble(((String) value).trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
