/*
 * Checks how CachedLiveConfig keys its caches of page lists and matrix results, and how it looks
 * up extension resources by path. Each test builds a config through the config helper and stores
 * entries with addList or addMatrix. It then reads them back with getList or getMatrix. An
 * identical key must return the very same object (assertSame), while a change in any single key
 * part must give an empty Optional.
 */
package se.pelrabex.live.web.beans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import se.pelrabex.live.web.beans.LiveCacheBean.CachedLiveConfig;
import se.pelrabex.live.web.beans.ReadRunnerBean.MatrixExecuteParams;
import se.pelrabex.live.web.dto.pages.store.PagesListDto;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.matrices.MtbMatrixResultDto;

class LiveCacheBeanTest {

    /**
     * These are random on each run, so the tests rely only on equality between keys and never on
     * particular values; EN and SV are two distinct languages and MODEL is a filter model.
     */
    private static final UUID ITEM = UUID.randomUUID();
    private static final UUID REPO = UUID.randomUUID();
    private static final UUID EN = UUID.randomUUID();
    private static final UUID SV = UUID.randomUUID();
    private static final UUID MODEL = UUID.randomUUID();
    /**
     * The matrix test builds a second, separate Id(7) to show that the key compares contexts by
     * value, and an Id(8) to show that a different context misses.
     */
    private static final MtbModelContextDto.Id CONTEXT = new MtbModelContextDto.Id(7);

    /**
     * Only the id, context path, context, repository and extension resource map are filled; the
     * rest is null or empty because these tests exercise only the two caches and the resource
     * lookup.
     */
    private static CachedLiveConfig config(Map<String, byte[]> extensionResources) {
        return new CachedLiveConfig(new MtbLiveConfigDto.Id(1), "/ctx", CONTEXT, 1, 1, REPO,
                null, null, Map.of(), null, null, null, null, null, null, null, null, null,
                null, extensionResources);
    }

    @Test
    void listCacheKeyIncludesLanguageAndFilterModel() {
        CachedLiveConfig config = config(null);
        PagesListDto english = new PagesListDto();
        PagesListDto filtered = new PagesListDto();
        // The same item and language are stored once with a null filter model and once with MODEL,
        // so null is a key value of its own and not a wildcard.
        config.addList(ITEM, EN, null, english);
        config.addList(ITEM, EN, MODEL, filtered);

        assertSame(english, config.getList(ITEM, EN, null).orElseThrow());
        assertSame(filtered, config.getList(ITEM, EN, MODEL).orElseThrow());
        assertTrue(config.getList(ITEM, SV, null).isEmpty());
        assertTrue(config.getList(ITEM, SV, MODEL).isEmpty());
        // An unknown filter model misses; it does not fall back to the unfiltered list.
        assertTrue(config.getList(ITEM, EN, UUID.randomUUID()).isEmpty());
    }

    @Test
    void matrixCacheKeyIncludesEveryParameter() {
        CachedLiveConfig config = config(null);
        MtbMatrixResultDto matrix = new MtbMatrixResultDto();
        // The lookups below vary one parameter at a time from this key: the language, the filter
        // model, the first boolean and the context.
        config.addMatrix(new MatrixExecuteParams(ITEM, REPO, CONTEXT, EN, false, true, null, false, true, false), matrix);

        // A freshly built but equal context id still hits, so the key depends on value equality of
        // MatrixExecuteParams and its components.
        assertSame(matrix, config.getMatrix(
                new MatrixExecuteParams(ITEM, REPO, new MtbModelContextDto.Id(7), EN, false, true, null, false, true, false)).orElseThrow());
        assertTrue(config.getMatrix(new MatrixExecuteParams(ITEM, REPO, CONTEXT, SV, false, true, null, false, true, false)).isEmpty());
        assertTrue(config.getMatrix(new MatrixExecuteParams(ITEM, REPO, CONTEXT, EN, false, true, MODEL, false, true, false)).isEmpty());
        assertTrue(config.getMatrix(new MatrixExecuteParams(ITEM, REPO, CONTEXT, EN, true, true, null, false, true, false)).isEmpty());
        assertTrue(config.getMatrix(
                new MatrixExecuteParams(ITEM, REPO, new MtbModelContextDto.Id(8), EN, false, true, null, false, true, false)).isEmpty());
    }

    @Test
    void extensionResourcesAreFoundWithOrWithoutLeadingSlash() {
        byte[] image = {1};
        byte[] style = {2};
        // One path is stored with a leading slash and one without, so the lookup must treat both
        // forms alike whichever form is asked for.
        CachedLiveConfig config = config(Map.of("/img/a.png", image, "css/site.css", style));

        assertArrayEquals(image, config.getExtensionResource("img/a.png").orElseThrow());
        assertArrayEquals(image, config.getExtensionResource("/img/a.png").orElseThrow());
        assertArrayEquals(style, config.getExtensionResource("/css/site.css").orElseThrow());
        assertArrayEquals(style, config.getExtensionResource("css/site.css").orElseThrow());
        // Only the whole path matches; a bare file name is not matched against the end of a stored
        // path.
        assertTrue(config.getExtensionResource("site.css").isEmpty());
        // A null resource map yields an empty Optional instead of failing.
        assertTrue(config(null).getExtensionResource("img/a.png").isEmpty());
    }
}
