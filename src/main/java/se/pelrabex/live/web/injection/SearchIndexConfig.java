package se.pelrabex.live.web.injection;

/**
 * Built only from the liveSearchIndexRebuildOnChange entry; false when that entry is absent.
 */
public class SearchIndexConfig {

    private final boolean rebuildIndexOnEveryChange;

    public SearchIndexConfig(boolean rebuildIndexOnEveryChange) {
        this.rebuildIndexOnEveryChange = rebuildIndexOnEveryChange;
    }

    /**
     * Whether the search index is rebuilt on every change.
     */
    public boolean isRebuildIndexOnEveryChange() {
        return rebuildIndexOnEveryChange;
    }
}
