/*
 * Decides whether a live model object satisfies a decorator filter by checking up to four kinds of
 * criteria in turn: attribute data types, attribute type keys, symbol type and attribute value
 * expressions. Checking stops at the first kind that fails. Within a kind every entry must match,
 * while one entry can list alternatives separated by '|'. Attribute value entries are BooM
 * expressions, evaluated against a Context that reads the object's attribute contents for the
 * given locale.
 */
package se.pelrabex.live.web;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import se.pelrabex.mt.backend.dto.live.MtbLiveAttributeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelObjectDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveDecoratorFilterDto;
import se.pelrabex.mt.boom.BooM;
import se.pelrabex.mt.boom.Matcher;
import se.pelrabex.mt.boom.context.Context;

public class FilteringFunctions {
    /**
     * Finds a lowercase UUID prefixed by '$' or '#' in an expression, and group 1 holds the UUID
     * text. References written in uppercase hex do not match this pattern, so they are not checked
     * against the known attribute types.
     */
    private static final Pattern filterPattern = Pattern.compile("[$#]([a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12})");

    public static boolean matches(
            MtbLiveDecoratorFilterDto filter,
            MtbLiveModelObjectDto object,
            Set<UUID> allAttributeTypes,
            MtbLiveLocaleDto locale
    ) {
        // A filter with no entries matches nothing. A filter whose lists are all null or empty
        // passes every check below, so it matches every object.
        if (filter.getFilters().isEmpty()) {
            return false;
        }

        // Each kind is skipped when its list is null or empty, and the leading result guard runs
        // later kinds only while every earlier kind has matched.
        boolean result = true;
        if (filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.DATA_TYPE) != null
            && !filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.DATA_TYPE).isEmpty()
        ) {
            result = matchDataType(filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.DATA_TYPE), object);
        }

        if (result
            && filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.ATTRIBUTE_TYPE) != null
            && !filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.ATTRIBUTE_TYPE).isEmpty()
        ) {
            result = matchAttributeType(filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.ATTRIBUTE_TYPE), object);
        }

        if (result
            && filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.SYMBOL_TYPE) != null
            && !filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.SYMBOL_TYPE).isEmpty()
        ) {
            result = matchSymbol(filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.SYMBOL_TYPE), object);
        }

        if (result
            && filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.ATTRIBUTE_VALUE) != null
            && !filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.ATTRIBUTE_VALUE).isEmpty()
        ) {
            result = matchAttributeValue(filter.getFilters().get(MtbLiveDecoratorFilterDto.FilterType.ATTRIBUTE_VALUE), object, allAttributeTypes, locale);
        }

        return result;
    }

    /**
     * Collects the data type of every attribute, duplicates included. Example: ["text|number",
     * "date"] needs some attribute of type text or number, and also some attribute of type date.
     */
    private static boolean matchDataType(List<String> typeIds, MtbLiveModelObjectDto object) {
        List<String> actualDataTypes = object.getAttributes().values().stream()
                .map(MtbLiveAttributeDto::getDataType)
                .collect(Collectors.toList());
        return typeIds.stream()
                .allMatch(orMatcherFor(actualDataTypes));
    }

    /**
     * Checks the keys of the object's attribute map, so each entry needs at least one of its
     * alternatives to be present as a key.
     */
    private static boolean matchAttributeType(List<String> typeIds, MtbLiveModelObjectDto object) {
        return typeIds.stream()
                .allMatch(orMatcherFor(object.getAttributes().keySet()));
    }

    private static boolean matchSymbol(List<String> symbolTypeIds, MtbLiveModelObjectDto object) {
        // There is only one actual value, so "a|b" matches type a or type b, while the two entries
        // "a" and "b" would require the type to equal both and never match.
        List<String> actualSymbolType = Collections.singletonList(object.getType());
        return symbolTypeIds.stream().allMatch(orMatcherFor(actualSymbolType));
    }

    private static Predicate<String> orMatcherFor(Collection<String> actualValues) {
        // The pattern escapes '|', so the split is on a literal bar. The middle empty piece of
        // "a||b" is kept and matches only an actual empty string.
        return elem -> Stream.of(elem.split("\\|")).anyMatch(actualValues::contains);
    }

    private static boolean matchAttributeValue(List<String> attributeValueFilters, MtbLiveModelObjectDto object, Set<UUID> allAttributeTypes, MtbLiveLocaleDto locale) {
        // Looks attributes up by key and reads their content for the requested locale, giving
        // empty when the object lacks the attribute or that lookup returns null.
        Context context = new Context() {
            @Override
            public Optional<String> asString(String s) {
                if (object.getAttributes().containsKey(s)) {
                    return Optional.ofNullable(object.getAttributes().get(s).getContentIds().get(locale));
                }
                return Optional.empty();
            }

            @Override
            public Optional<Double> asDouble(String s) {
                // Example: content "3.5" gives 3.5, while content "abc" gives empty through the
                // catch below.
                if (object.getAttributes().containsKey(s)) {
                    String value = object.getAttributes().get(s).getContentIds().get(locale);
                    try {
                        // A missing or non-numeric value is treated as absent rather than failing
                        // the whole match.
                        return Optional.ofNullable(value).map(Double::parseDouble);
                    } catch (NumberFormatException ex) {
                        return Optional.empty();
                    }
                }
                return Optional.empty();
            }
        };

        // Skip filters that reference an attribute type that doesn't exist
        return attributeValueFilters.stream().filter(filter -> {
                    // Only the first UUID reference in an expression is checked, and expressions
                    // with no such reference are always kept. If every expression is dropped,
                    // allMatch over the empty stream returns true.
                    java.util.regex.Matcher m = filterPattern.matcher(filter);
                    if (m.find()) {
                        return allAttributeTypes.stream()
                                .anyMatch(uuid -> uuid.toString().equals(m.group(1)));
                    }
                    return true;
                }).map(BooM::parseLogException)
                .allMatch(parseResult -> {
                    // An expression that fails to parse makes the whole attribute value check
                    // false.
                    if (parseResult.isParseOK()) {
                        Matcher m = BooM.matcher(parseResult);
                        return m.match(context);
                    }
                    return false;
                });
    }
}
