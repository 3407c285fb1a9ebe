/*
 * Carries a page tree for JSON output as a list of top-level nodes plus a map from a UUID to a
 * list of child nodes. A client walks down from the roots by looking up child lists in that map.
 */
package se.pelrabex.live.web.dto.pages.live;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * DTO to contain information about the tree model as a whole.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PagesTreeBaseDto {

    /**
     * Left null until set, so the NON_NULL rule drops it from the JSON. Children starts as an
     * empty map, so it is written as {} unless it is replaced with null.
     */
    private List<PagesTreeModelNodeDto> roots;
    private Map<UUID, List<PagesTreeModelNodeDto>> children = new HashMap<>();

    public List<PagesTreeModelNodeDto> getRoots() {
        return roots;
    }

    public void setRoots(List<PagesTreeModelNodeDto> roots) {
        this.roots = roots;
    }

    public Map<UUID, List<PagesTreeModelNodeDto>> getChildren() {
        return children;
    }

    public void setChildren(Map<UUID, List<PagesTreeModelNodeDto>> children) {
        this.children = children;
    }

}
