package se.pelrabex.live.web.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import se.pelrabex.live.web.injection.ContextWorkerConfig;
import se.pelrabex.live.web.injection.SearchIndexConfig;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveIndexScope;

/**
 * ContextWorkerBean reads Instant.now() itself (no clock seam), so times are set relative to now
 * through the repository's last update; the end of the five-minute retry window cannot be reached
 * without waiting and is not tested.
 */
class ContextWorkerBeanTest {

    private static final MtbModelContextDto.Id CONTEXT = new MtbModelContextDto.Id(70);

    /** Backend whose repository was last updated at {@code lastUpdate}, or fails when it is null. */
    static class Backend extends ReadRunnerBean {
        final MtbLiveConfigDto config = new MtbLiveConfigDto();
        Instant lastUpdate;
        int lastUpdateCalls;
        int indexRebuilds;

        Backend(long id) {
            config.setId(new MtbLiveConfigDto.Id(id));
            config.setContextRoot("/worker" + id);
            config.setModelContext(CONTEXT);
        }

        @Override
        public List<MtbLiveConfigDto> getLiveConfigurations() {
            return List.of(config);
        }

        @Override
        public Instant getRepositoryLastUpdated(MtbModelContextDto.Id modelContextId) {
            lastUpdateCalls++;
            if (lastUpdate == null) {
                throw new IllegalStateException("backend down");
            }
            return lastUpdate;
        }

        @Override
        public void rebuildSearchIndex(MtbModelContextDto.Id modelContext, MtbLiveIndexScope indexScope) {
            indexRebuilds++;
        }
    }

    static class Refresher extends LiveBean {
        int refreshes;

        @Override
        public MtbLiveIndexScope refreshLiveContext(MtbLiveConfigDto.Id liveId, boolean rebuild) {
            refreshes++;
            return new MtbLiveIndexScope();
        }
    }

    private final Refresher refresher = new Refresher();

    private ContextWorkerBean worker(Backend backend, Duration quiet, Duration maxWait) throws Exception {
        ContextWorkerBean worker = new ContextWorkerBean();
        set(worker, "liveBean", refresher);
        set(worker, "readRunner", backend);
        set(worker, "liveCache", new LiveCacheBean());
        set(worker, "refreshConfig",
                new ContextWorkerConfig("" + quiet.toSeconds(), "" + maxWait.toSeconds()));
        set(worker, "searchIndexConfig", new SearchIndexConfig(false));
        return worker;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = ContextWorkerBean.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static Instant ago(Duration duration) {
        return Instant.now().minus(duration);
    }

    @Test
    void changeRefreshesOnlyAfterTheQuietPeriod() throws Exception {
        Backend backend = new Backend(9001);
        ContextWorkerBean worker = worker(backend, Duration.ofHours(1), Duration.ofHours(10));

        backend.lastUpdate = ago(Duration.ofHours(5));
        assertEquals(Map.of(), worker.refreshContexts());
        assertEquals(1, refresher.refreshes, "a new publication is refreshed at once");
        assertEquals(1, backend.indexRebuilds, "and its index is rebuilt at once");

        worker.refreshContexts();
        assertEquals(1, refresher.refreshes, "no change since the last refresh");

        backend.lastUpdate = ago(Duration.ofMinutes(59));
        worker.refreshContexts();
        assertEquals(1, refresher.refreshes, "changed, but not quiet for an hour yet");

        backend.lastUpdate = ago(Duration.ofMinutes(61));
        Map<MtbModelContextDto.Id, MtbLiveIndexScope> notIndexed = worker.refreshContexts();
        assertEquals(2, refresher.refreshes);
        assertEquals(1, backend.indexRebuilds);
        assertTrue(notIndexed.containsKey(CONTEXT), "the index rebuild is left to the caller");
    }

    @Test
    void maxWaitCountsFromTheFirstDetectedChange() throws Exception {
        Backend backend = new Backend(9002);
        ContextWorkerBean worker = worker(backend, Duration.ofDays(1), Duration.ofHours(1));
        backend.lastUpdate = ago(Duration.ofHours(5));
        worker.refreshContexts();

        // last update 2 h ago: neither quiet for a day nor detected an hour ago
        backend.lastUpdate = ago(Duration.ofHours(2));
        worker.refreshContexts();
        assertEquals(1, refresher.refreshes);

        set(worker, "refreshConfig", new ContextWorkerConfig("86400", "0"));
        worker.refreshContexts();
        assertEquals(2, refresher.refreshes);
    }

    @Test
    void failedPublicationIsNotRetriedWithinFiveMinutes() throws Exception {
        Backend backend = new Backend(9003);
        ContextWorkerBean worker = worker(backend, Duration.ZERO, Duration.ZERO);

        worker.refreshContexts();
        assertEquals(1, backend.lastUpdateCalls);
        assertEquals(0, refresher.refreshes);

        backend.lastUpdate = ago(Duration.ofHours(1));
        worker.refreshContexts();
        assertEquals(1, backend.lastUpdateCalls, "skipped within the retry window");
        assertEquals(0, refresher.refreshes);
    }
}
