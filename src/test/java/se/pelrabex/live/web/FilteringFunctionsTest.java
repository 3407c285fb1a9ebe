/*
 * Checks FilteringFunctions.matches with attribute-value filters against one fixed object whose
 * two attributes hold a number and a text under en_GB. Each filter string puts a sign before an
 * attribute UUID and then a comparison: # goes with numeric comparisons, $ with quoted text. Every
 * entry must hold. An entry whose attribute is not known is skipped, and a single unparsable entry
 * makes the whole filter fail.
 */
package se.pelrabex.live.web;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import se.pelrabex.mt.backend.dto.live.MtbLiveAttributeDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveLocaleDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveModelObjectDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveDecoratorFilterDto;
import se.pelrabex.mt.backend.dto.live.colorscheme.MtbLiveDecoratorFilterDto.FilterType;

class FilteringFunctionsTest {

    private static final UUID COST = UUID.fromString("0a0b0c0d-1111-2222-3333-444455556666");
    private static final UUID STATUS = UUID.fromString("7a7b7c7d-1111-2222-3333-444455556666");
    /**
     * UNKNOWN is neither on the object nor in the attribute set passed to matches.
     */
    private static final UUID UNKNOWN = UUID.fromString("9f9f9f9f-1111-2222-3333-444455556666");

    private static MtbLiveModelObjectDto object() {
        MtbLiveModelObjectDto object = new MtbLiveModelObjectDto();
        object.setType("process");
        // The attributes are keyed by UUID string, and each value holds its content under en_GB,
        // the same locale that matches is called with.
        object.setAttributes(Map.of(
                COST.toString(), attribute("42"),
                STATUS.toString(), attribute("approved")));
        return object;
    }

    private static MtbLiveAttributeDto attribute(String value) {
        MtbLiveAttributeDto attribute = new MtbLiveAttributeDto();
        attribute.setContentIds(Map.of(MtbLiveLocaleDto.en_GB, value));
        return attribute;
    }

    private static boolean matches(String... attributeValueFilters) {
        MtbLiveDecoratorFilterDto filter = new MtbLiveDecoratorFilterDto();
        filter.setFilters(Map.of(FilterType.ATTRIBUTE_VALUE, List.of(attributeValueFilters)));
        // Only COST and STATUS are passed as the attribute ids, so any other id in a filter falls
        // outside this set.
        return FilteringFunctions.matches(filter, object(), Set.of(COST, STATUS), MtbLiveLocaleDto.en_GB);
    }

    @Test
    void attributeValueFiltersMustAllMatch() {
        assertTrue(matches("#" + COST + " > 40", "$" + STATUS + " = 'approved'"));
        assertFalse(matches("#" + COST + " > 40", "$" + STATUS + " = 'draft'"));
        // 42 >= 43 is false, so one failing entry on its own is enough to reject.
        assertFalse(matches("#" + COST + " >= 43"));
        // an entry whose attribute type is unknown is skipped, not failed
        assertTrue(matches("#" + COST + " > 40", "#" + UNKNOWN + " > 1000"));
    }

    @Test
    void unparsableFilterNeverMatches() {
        // The first entry alone would match (42 > 40), so the false result comes from the
        // truncated second entry, not from a failed comparison.
        assertFalse(matches("#" + COST + " > 40", "#" + COST + " >"));
        // An unbalanced parenthesis fails too, even though the comparison before it would hold.
        assertFalse(matches("$" + STATUS + " = 'approved' and ("));
    }
}
