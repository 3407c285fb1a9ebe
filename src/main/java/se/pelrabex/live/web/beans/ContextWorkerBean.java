/*
 * Keeps live publication contexts in step with their repositories, one run at a time.
 * refreshContexts reads all live configurations and registers their context roots in
 * LiveCacheBean. It then refreshes a configuration when it is new, when its context root is no
 * longer known, or after repository changes have settled. Baselines, first-change times and
 * failure times stay in maps on this singleton between runs. Each refreshed publication either has
 * its search index rebuilt at once or is returned to the caller.
 */
package se.pelrabex.live.web.beans;

import jakarta.ejb.EJBException;
import jakarta.ejb.Lock;
import jakarta.ejb.LockType;
import jakarta.ejb.Singleton;
import jakarta.ejb.TransactionAttribute;
import jakarta.ejb.TransactionAttributeType;
import jakarta.inject.Inject;

import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import se.pelrabex.live.web.PaymentRequiredException;
import se.pelrabex.live.web.auth.LiveOidcConfigFactory;
import se.pelrabex.live.web.injection.ContextWorkerConfig;
import se.pelrabex.live.web.injection.SearchIndexConfig;
import se.pelrabex.mt.backend.dto.MtbModelContextDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveConfigDto;
import se.pelrabex.mt.backend.dto.live.MtbLiveIndexScope;

@Singleton
public class ContextWorkerBean {

    private static final Logger LOG = Logger.getLogger(ContextWorkerBean.class.getName());

    /**
     * A configuration that threw is skipped until this long after the failure. At exactly five
     * minutes it is retried, because isAfter is then false.
     */
    private static final Duration RETRY_ON_FAILURE = Duration.ofMinutes(5);

    /**
     * READ locking lets callers enter concurrently, so this flag is what keeps a second run from
     * overlapping one in progress.
     */
    private AtomicBoolean busy = new AtomicBoolean(false);

    @Inject
    private LiveBean liveBean;

    @Inject
    private ReadRunnerBean readRunner;

    @Inject
    private LiveCacheBean liveCache;

    @Inject
    private ContextWorkerConfig refreshConfig;

    @Inject
    private SearchIndexConfig searchIndexConfig;

    // Time of last update of published documents
    private final Map<MtbLiveConfigDto.Id, Instant> baselines = new HashMap<>();

    // When first seen change relative to baseline
    private final Map<MtbLiveConfigDto.Id, Instant> firstChangeDetectedAt = new HashMap<>();

    // When a configuration fails, it will not be retried within a certain time frame
    private final Map<MtbLiveConfigDto.Id, Instant> failedConfigurations = new HashMap<>();

    /**
     * Runs outside any transaction and never throws. Any failure is logged and reported as null.
     * Each bean call starts its own transaction, so a system exception for one publication cannot
     * abort the calls for the others in the same run.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    @Lock(LockType.READ)
    public Map<MtbModelContextDto.Id, MtbLiveIndexScope> refreshContexts() {
        try {
            return refreshContextsInternal();
        } catch (Throwable th) {
            logRootCause("Could not refresh live contexts.", th);
            return null;
        }
    }

    /**
     * Returns null when another run is active, when no configurations exist or when payment is
     * required. Otherwise it returns the refreshed publications whose index was not rebuilt here,
     * which may be an empty map.
     */
    private Map<MtbModelContextDto.Id, MtbLiveIndexScope> refreshContextsInternal() {
        if (!busy.compareAndSet(false, true)) {
            LOG.fine("refreshContexts() aborted, instance was already running");
            return null;
        }
        try {
            try {
                final List<MtbLiveConfigDto> configs = readRunner.getLiveConfigurations();
                LOG.finest("Found " + configs.size() + " live configurations");
                if (configs.isEmpty()) {
                    return null;
                }

                liveCache.invalidateStaleLiveConfigs(configs.stream()
                    .map(MtbLiveConfigDto::getId)
                    .collect(Collectors.toSet())
                );

                configs.forEach(mtbLiveConfigDto -> liveCache.setLiveContext(
                    mtbLiveConfigDto.getContextRoot(),
                    mtbLiveConfigDto.getId()
                ));

                final var nonIndexedPublications = new HashMap<MtbModelContextDto.Id, MtbLiveIndexScope>();

                for (MtbLiveConfigDto config : configs) {
                    // Failure times are checked before any work, so a failing publication costs
                    // nothing until its retry window ends. Its entry is dropped once the window
                    // ends.
                    if (failedConfigurations.containsKey(config.getId())) {
                        final var failedAt = failedConfigurations.get(config.getId());
                        if (failedAt.plus(RETRY_ON_FAILURE).isAfter(Instant.now())) {
                            // Skip it
                            continue;
                        } else {
                            failedConfigurations.remove(config.getId());
                        }
                    }
                    try {
                        MtbLiveIndexScope indexScope = null;
                        // When rebuild on every change is configured, every refresh below rebuilds
                        // immediately. Otherwise only a new configuration does.
                        boolean triggerSearchIndexRebuild = searchIndexConfig.isRebuildIndexOnEveryChange();

                        final var now = Instant.now();
                        final var lastRepoUpdate = getLastUpdate(config);
                        // A missing baseline means this instance has not refreshed the
                        // configuration yet, for example after a restart or after a payment
                        // failure cleared the maps.
                        if (!baselines.containsKey(config.getId())) {
                            LOG.fine(
                                    "Live configuration id=%s ctx=%s is new, will update context"
                                            .formatted(
                                                    config.getId(), config.getContextRoot()));
                            indexScope = updateLiveContext(config, lastRepoUpdate);
                            triggerSearchIndexRebuild = true;
                        } else if (!liveCache.isLiveContext(config.getContextRoot())) {
                            liveCache.invalidateLiveConfig(config.getId());
                            LOG.fine(
                                    "Live configuration id=%s ctx=%s has changed context root, will update context"
                                            .formatted(
                                                    config.getId(), config.getContextRoot()));

                            indexScope = updateLiveContext(config, lastRepoUpdate);
                        } else {
                            final var cachedUpdate = baselines.get(config.getId());
                            // A change is acted on only once the repository has stayed quiet for
                            // the quiet period, or once the change was first seen longer ago than
                            // the max wait. Take a quiet period of 2 min and a max wait of 10 min,
                            // with a run first seeing the change at 10:00:30. Edits every minute
                            // keep sinceLastUpdated under 2 min, so the refresh comes at the first
                            // run from 10:10:30. A single edit at 10:00 is refreshed by the first
                            // run at 10:02 or later.
                            if (cachedUpdate != null && lastRepoUpdate.isAfter(cachedUpdate)) {
                                // This time survives across runs until a refresh removes it, so
                                // the max wait counts from the first run that saw the change.
                                final var firstDetected = firstChangeDetectedAt.computeIfAbsent(
                                        config.getId(), k -> now);
                                final var sinceFirstChange = Duration.between(firstDetected, now);
                                final var sinceLastUpdated = Duration.between(lastRepoUpdate, now);

                                final var quietPeriodReached = sinceLastUpdated
                                        .compareTo(refreshConfig.getQuietPeriod()) >= 0;
                                final var maxWaitReached = sinceFirstChange
                                        .compareTo(refreshConfig.getMaxWaitTime()) >= 0;

                                if (quietPeriodReached || maxWaitReached) {
                                    LOG.fine("Live configuration id=%s ctx=%s is stale, will update context"
                                            .formatted(config.getId(), config.getContextRoot()));

                                    indexScope = updateLiveContext(config, lastRepoUpdate);
                                }
                            }
                        }

                        if (indexScope != null) {
                            if (triggerSearchIndexRebuild) {
                                readRunner.rebuildSearchIndex(config.getModelContext(), indexScope);
                            } else {
                                // Publications not rebuilt here are collected by model context; a
                                // later configuration with the same model context replaces an
                                // earlier entry.
                                nonIndexedPublications.put(config.getModelContext(), indexScope);
                            }
                        }
                    } catch (Throwable t) {
                        // Any throwable for one configuration is contained here so the others
                        // still run, and its time starts the RETRY_ON_FAILURE window.
                        LOG.log(Level.SEVERE, "Failure updating live context: " + config.getContextRoot(), t);
                        failedConfigurations.put(config.getId(), Instant.now());
                    }
                }

                return nonIndexedPublications;
            } catch (PaymentRequiredException ex) {
                // Only the calls before the loop can reach this catch, because the loop body
                // catches every Throwable. Clearing baselines makes every configuration count as
                // new on the next run, so each one is refreshed and reindexed. Failure times are
                // kept.
                baselines.clear();
                firstChangeDetectedAt.clear();
                return null;
            }
        } finally {
            // Released in finally, so an exception or an early return cannot leave the flag set
            // and block later runs.
            busy.set(false);
        }
    }

    private MtbLiveIndexScope updateLiveContext(MtbLiveConfigDto config, Instant lastRepoUpdate) {

        final var time = System.currentTimeMillis();
        // Emptying the OIDC cache means later requests build their Config by reading the
        // configuration again, picking up changed access data.
        LiveOidcConfigFactory.clearCache();

        final var indexScope = liveBean.refreshLiveContext(config.getId(), false);
        // The changes to the context last before the rebuild, any changes after refresh will trigger
        // a rebuild next time
        baselines.put(config.getId(), lastRepoUpdate);
        // Removing the first-detection time restarts the max-wait clock for the next change.
        firstChangeDetectedAt.remove(config.getId());

        LOG.fine("Refresh of context %s took %d ms."
                .formatted(config.getContextRoot(), System.currentTimeMillis() - time));
        return indexScope;
    }

    private Instant getLastUpdate(MtbLiveConfigDto config) {
        return readRunner.getRepositoryLastUpdated(config.getModelContext());
    }

    private void logRootCause(String msg, Throwable t) {
        LOG.log(Level.WARNING, msg, t);
        Throwable root = t;
        // An EJBException may carry its cause in getCausedByException rather than getCause, so
        // that is followed first.
        if (root instanceof EJBException ejbEx && ejbEx.getCausedByException() != null) {
            root = ejbEx.getCausedByException();
        }
        // The self-reference check ends the walk at a throwable that names itself as its cause.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // The root is logged separately only when unwrapping reached something other than the
        // throwable already logged.
        if (root != t) {
            LOG.log(Level.WARNING, msg + " \u2013 root cause: " + root, root);
        }
    }

}
