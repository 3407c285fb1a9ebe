/*
 * Describes a tree of long ids as a list of root ids plus a map from an id to a set of ids. Both
 * are exposed only through read-only views.
 */
package se.pelrabex.live.web.dto.pages.layout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PagesModelTreeDto {

	private final List<Long> roots;
	private final Map<Long, Set<Long>> nodes;

	public PagesModelTreeDto() {
		this.roots = new ArrayList<>();
		this.nodes = new HashMap<>();
	}

	/**
	 * Stores the given list and map themselves, not copies, so later changes by the caller show
	 * through the getters.
	 */
	public PagesModelTreeDto(final List<Long> roots, final Map<Long, Set<Long>> nodes) {
		this.roots = roots;
		this.nodes = nodes;
	}

	public List<Long> getRoots() {
		return Collections.unmodifiableList(roots);
	}

	public Map<Long, Set<Long>> getNodes() {
		return Collections.unmodifiableMap(nodes);
	}
}
