/*
 * Drives ContextWorkerBean.refreshContexts against backend doubles to check when a publication is
 * refreshed and when its search index is rebuilt. Each worker is assembled by reflection from a
 * counting LiveBean, a ReadRunnerBean (overridden or real), a fresh LiveCacheBean, and refresh
 * settings that give the quiet period and the maximum wait in seconds. On each call the worker
 * reads the live configurations and each repository's last update time. The tests expect it to
 * compare that time with what it saw on earlier calls before refreshing through LiveBean. The last
 * test runs the real REST bean against a local HTTP server to cover a 402 answer.
 */
package se.pelrabex.live.web.beans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import se.pelrabex.live.web.PaymentRequiredException;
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

    /**
     * Model context shared by every Backend double; the map of contexts left unindexed is keyed by
     * it.
     */
    private static final MtbModelContextDto.Id CONTEXT = new MtbModelContextDto.Id(70);

    /** Backend whose repository was last updated at {@code lastUpdate}, or fails when it is null. */
    static class Backend extends ReadRunnerBean {
        /**
         * The single live configuration this double reports; the constructor sets its id, context
         * root and model context.
         */
        final MtbLiveConfigDto config = new MtbLiveConfigDto();
        /**
         * A null value makes getRepositoryLastUpdated throw, which the worker has to handle as a
         * failed publication.
         */
        Instant lastUpdate;
        /**
         * Counts backend polls, which shows whether the worker skipped a publication altogether.
         */
        int lastUpdateCalls;
        int indexRebuilds;

        Backend(long id) {
            config.setId(new MtbLiveConfigDto.Id(id));
            // The root is derived from the id, so 9001 gives /worker9001.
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
        /**
         * Counts refreshLiveContext calls; JUnit makes a new test instance for each test method,
         * so every test starts at zero.
         */
        int refreshes;

        @Override
        public MtbLiveIndexScope refreshLiveContext(MtbLiveConfigDto.Id liveId, boolean rebuild) {
            refreshes++;
            // Every refresh returns a new, empty index scope.
            return new MtbLiveIndexScope();
        }
    }

    private final Refresher refresher = new Refresher();

    /**
     * Fills the worker's private fields by name, so renaming a field in ContextWorkerBean makes
     * this helper throw NoSuchFieldException. quiet and maxWait are passed as whole seconds in
     * strings, so any sub-second part is truncated.
     */
    private ContextWorkerBean worker(ReadRunnerBean backend, Duration quiet, Duration maxWait) throws Exception {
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
        set(ContextWorkerBean.class, target, name, value);
    }

    /**
     * The field is looked up on owner, not on the target's class, because getDeclaredField only
     * sees fields declared by that exact class.
     */
    private static void set(Class<?> owner, Object target, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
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

        // First sight of the publication, with a last update five hours old: the assertions expect
        // a new publication to be refreshed and indexed at once, and an empty map to come back.
        backend.lastUpdate = ago(Duration.ofHours(5));
        assertEquals(Map.of(), worker.refreshContexts());
        assertEquals(1, refresher.refreshes, "a new publication is refreshed at once");
        assertEquals(1, backend.indexRebuilds, "and its index is rebuilt at once");

        // lastUpdate is the same as before, so nothing counts as changed.
        worker.refreshContexts();
        assertEquals(1, refresher.refreshes, "no change since the last refresh");

        // 59 minutes old is inside the one-hour quiet period and well inside the ten-hour maximum
        // wait.
        backend.lastUpdate = ago(Duration.ofMinutes(59));
        worker.refreshContexts();
        assertEquals(1, refresher.refreshes, "changed, but not quiet for an hour yet");

        // At 61 minutes the quiet period has passed, so a refresh follows; unlike the first sight,
        // the worker does not rebuild the index and returns CONTEXT for the caller to index.
        backend.lastUpdate = ago(Duration.ofMinutes(61));
        Map<MtbModelContextDto.Id, MtbLiveIndexScope> notIndexed = worker.refreshContexts();
        assertEquals(2, refresher.refreshes);
        assertEquals(1, backend.indexRebuilds);
        assertTrue(notIndexed.containsKey(CONTEXT), "the index rebuild is left to the caller");
    }

    @Test
    void maxWaitCountsFromTheFirstDetectedChange() throws Exception {
        Backend backend = new Backend(9002);
        // With a quiet period of one day and a maximum wait of one hour, only the maximum wait
        // could force an earlier refresh.
        ContextWorkerBean worker = worker(backend, Duration.ofDays(1), Duration.ofHours(1));
        backend.lastUpdate = ago(Duration.ofHours(5));
        worker.refreshContexts();

        // last update 2 h ago: neither quiet for a day nor detected an hour ago
        backend.lastUpdate = ago(Duration.ofHours(2));
        // The change is detected only on this call, so the hour of maximum wait starts now, not
        // two hours ago when the update happened.
        worker.refreshContexts();
        assertEquals(1, refresher.refreshes);

        set(worker, "refreshConfig", new ContextWorkerConfig("86400", "0"));
        worker.refreshContexts();
        assertEquals(2, refresher.refreshes);
    }

    @Test
    void failedPublicationIsNotRetriedWithinFiveMinutes() throws Exception {
        Backend backend = new Backend(9003);
        // lastUpdate is still null, so the first poll throws.
        ContextWorkerBean worker = worker(backend, Duration.ZERO, Duration.ZERO);

        // The failed poll is counted once, and no refresh happens.
        worker.refreshContexts();
        assertEquals(1, backend.lastUpdateCalls);
        assertEquals(0, refresher.refreshes);

        // The backend would answer now, but within the five-minute window the worker does not ask
        // at all, as the unchanged call count shows.
        backend.lastUpdate = ago(Duration.ofHours(1));
        worker.refreshContexts();
        assertEquals(1, backend.lastUpdateCalls, "skipped within the retry window");
        assertEquals(0, refresher.refreshes);
    }

    /**
     * A 402 (LiveView not allowed) from a backend of its own, between two answers listing one
     * publication whose repository never changes.
     */
    @Test
    void paymentRequiredHidesEveryPublicationAndResetsTheBaselines() throws Exception {
        // Status the server gives for the live configuration list; the test switches it to 402 and
        // back.
        AtomicInteger liveStatus = new AtomicInteger(200);
        AtomicInteger indexRebuilds = new AtomicInteger();
        // Port 0 lets the system choose a free port, which getAddress reads back when the REST
        // bean is configured.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths ending in /live get a one-publication list, and every other path gets the same
            // last-modified body, so the repository never looks changed.
            byte[] body = (path.endsWith("/live")
                    ? "[{\"id\":9004,\"contextRoot\":\"/open\",\"modelContext\":70}]"
                    : "{\"lastModified\":\"2026-01-01T00:00:00Z\"}").getBytes(StandardCharsets.UTF_8);
            if (path.endsWith("/search/index")) {
                indexRebuilds.incrementAndGet();
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // Only the live list path uses liveStatus; every other answer is 200.
            exchange.sendResponseHeaders(path.endsWith("/live") ? liveStatus.get() : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        List<String> logged = new ArrayList<>();
        // Collects the messages logged by ReadRunnerBean's logger, so the test can count how often
        // the 402 is reported.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler is attached to the shared JDK logger by name, and the finally block detaches
        // it so later tests do not write into this list.
        Logger.getLogger(ReadRunnerBean.class.getName()).addHandler(handler);
        try {
            MtBackendRestBean rest = new MtBackendRestBean();
            set(MtBackendRestBean.class, rest, "mtBackendHost", "http://127.0.0.1:" + server.getAddress().getPort());
            // init is called by hand once mtBackendHost has been set by reflection.
            rest.init();
            ReadRunnerBean readRunner = new ReadRunnerBean();
            set(ReadRunnerBean.class, readRunner, "mtBackend", rest);
            ContextWorkerBean worker = worker(readRunner, Duration.ZERO, Duration.ZERO);
            // Baseline call with status 200: the publication is new, so it is refreshed and
            // indexed, giving one refresh and one index request.
            worker.refreshContexts();

            liveStatus.set(402);
            // With a 402 the worker returns null instead of a map, and the read runner then knows
            // no publication at all.
            assertNull(worker.refreshContexts());
            assertNull(readRunner.getConfig("open"), "every publication is unknown");
            assertThrows(PaymentRequiredException.class, readRunner::getLiveConfigurations);
            // Several calls above met the 402, yet the message appears only once in the log.
            assertEquals(List.of("LiveView is not allowed on this server."), logged, "logged once");

            liveStatus.set(200);
            // Back at 200 with an unchanged repository, the publication counts as new again, so it
            // is refreshed and reindexed a second time.
            worker.refreshContexts();
            assertEquals(2, refresher.refreshes, "unchanged, but new again after the 402");
            assertEquals(2, indexRebuilds.get());
        } finally {
            Logger.getLogger(ReadRunnerBean.class.getName()).removeHandler(handler);
            server.stop(0);
        }
    }
}
