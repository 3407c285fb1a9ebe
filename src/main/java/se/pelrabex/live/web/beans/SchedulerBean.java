/*
 * Runs two timed jobs on one startup singleton. Every ten seconds it refreshes contexts through
 * ContextWorkerBean and queues the publications it returns in a pending map. At 02:00 the nightly
 * job takes the whole queue and asks ReadRunnerBean to rebuild the search index for each entry.
 * The READ lock lets refreshes overlap, while the WRITE lock makes the nightly job exclusive. Both
 * jobs do nothing when DISABLE_SCHEDULED_TASKS parses as true, case-insensitively.
 */
package se.pelrabex.live.web.beans;

import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Schedule;
import jakarta.ejb.Singleton;
import jakarta.ejb.Startup;
import jakarta.inject.Inject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveIndexScope;

@Singleton
@Startup
public class SchedulerBean {

    @Inject
    private ContextWorkerBean workerBean;

    @Inject
    private ReadRunnerBean readRunner;

    @Inject
    private Logger LOG;

    /**
     * The map is concurrent because READ-locked refreshes may add to it at the same time. A later
     * refresh overwrites the scope queued for the same context id.
     */
    private final AtomicReference<Map<MtbModelContextDto.Id, MtbLiveIndexScope>> pendingReindexData = new AtomicReference<>(new ConcurrentHashMap<>());

    @Lock(LockType.READ)
    @Schedule(hour = "*", minute = "*", second = "*/10", persistent = false)
    public void refreshContexts() {
        if (Boolean.parseBoolean(System.getenv("DISABLE_SCHEDULED_TASKS"))) {
            return;
        }
        LOG.finest("Running scheduled context refresh...");

        final var nonIndexedPublications = workerBean.refreshContexts();
        if (nonIndexedPublications != null && !nonIndexedPublications.isEmpty()) {
            pendingReindexData.get().putAll(nonIndexedPublications);
        }
        LOG.finest("Finished scheduled context refresh.");
    }

    @Lock(LockType.WRITE)
    @Schedule(hour = "2", persistent = false)
    public void rebuildSearchIndexNightly() {
        if (Boolean.parseBoolean(System.getenv("DISABLE_SCHEDULED_TASKS"))) {
            return;
        }

        // The swap hands the whole batch to this run and leaves an empty map for new refreshes.
        final var batch = pendingReindexData.getAndSet(new ConcurrentHashMap<>());

        if (batch.isEmpty()) {
            LOG.info("No publications marked for nightly reindex.");
            return;
        }

        LOG.info("Nightly reindex started for publication(s).");

        try {
            for (final var entry : batch.entrySet()) {
                readRunner.rebuildSearchIndex(entry.getKey(), entry.getValue());
            }
            LOG.info("Nightly reindex triggered for " + batch.size() + " publication(s).");
        } catch (Exception e) {
            // The whole batch is re-queued, including entries already rebuilt before the failure.
            // The WRITE lock keeps refreshes out, so nothing newer is in the map to be
            // overwritten.
            pendingReindexData.get().putAll(batch);
            LOG.log(Level.SEVERE, "Nightly reindex failed; publications re-queued.", e);
        }
    }
}
