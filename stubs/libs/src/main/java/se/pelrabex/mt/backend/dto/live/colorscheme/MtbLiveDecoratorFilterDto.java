package se.pelrabex.mt.backend.dto.live.colorscheme;

import java.util.List;
import java.util.Map;

/** Stand-in for the mt-backend DTO library (not on any registry): only the members this app uses. */
public class MtbLiveDecoratorFilterDto {
    private Map<FilterType, List<String>> filters;

    public Map<FilterType, List<String>> getFilters() {
        return filters;
    }

    public void setFilters(Map<FilterType, List<String>> filters) {
        this.filters = filters;
    }

    /** What a filter entry is matched against. */
    public enum FilterType {
        DATA_TYPE, ATTRIBUTE_TYPE, SYMBOL_TYPE, ATTRIBUTE_VALUE
    }
}
