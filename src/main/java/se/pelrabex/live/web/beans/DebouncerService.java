package se.pelrabex.live.web.beans;

import jakarta.annotation.Resource;
import jakarta.enterprise.concurrent.ManagedScheduledExecutorService;
import jakarta.inject.Singleton;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.jspecify.annotations.NonNull;
import org.jspecify.annotations.NullMarked;
import org.jspecify.annotations.Nullable;

/**
 * The DebouncerService is a service that enables the execution of a given Runnable action after a specified delay
 * period has passed since the last call to the debounce method with the same key.
 * It schedules the tasks on a managed scheduled executor and keeps track of the previously submitted
 * tasks using the tasks ConcurrentHashMap.
 * If a new call is made to debounce with the same key before the current task has been executed or delayed, the new
 * call will cancel the current task and postpone its execution for another delay period.
 */
@NullMarked
@Singleton
public class DebouncerService {
    private static final Logger LOG = Logger.getLogger(DebouncerService.class.getName());

    @Resource
    private ManagedScheduledExecutorService scheduler;

    /**
     * Both parts are required; keys are equal when service and value are equal.
     */
    public record Key<T>(@NonNull String service, @NonNull T value) {
        public Key {
            if (service == null) {
                throw new IllegalArgumentException("service is null");
            }
            if (value == null) {
                throw new IllegalArgumentException("value is null");
            }
        }
    }

    private record DebounceEntry(Runnable action, ScheduledFuture<?> delayFuture, @Nullable ScheduledFuture<?> maxFuture) {
    }

    private final Map<Key<?>, DebounceEntry> tasks = new ConcurrentHashMap<>();

    public void debounce(Key<?> key, Runnable action, long debounceDelay, long maxDelay, TimeUnit unit) {
        // compute runs atomically per key, so rescheduling cannot interleave with the removal in
        // execute.
        tasks.compute(key, (k, entry) -> {
            if (entry != null) {
                // There is already a scheduled delayed task
                if (!entry.delayFuture.isDone()) {
                    // cancel(false) never interrupts an action already running.
                    entry.delayFuture.cancel(false);
                }
                // The latest action replaces the earlier one. The original max timer is kept, so
                // repeated calls cannot delay the run past maxDelay from the first call.
                return new DebounceEntry(action,
                    scheduler.schedule(() -> execute(k), debounceDelay, unit),
                    entry.maxFuture
                );
            } else {
                // This is a new delayed task with a maximum delay after which it will be run instead of being delayed
                return new DebounceEntry(
                    action,
                    scheduler.schedule(() -> execute(k), debounceDelay, unit),
                    maxDelay > 0 ? scheduler.schedule(() -> execute(k), maxDelay, unit) : null
                );
            }
        });
    }

    private void execute(Key<?> key) {
        // Whichever timer fires first takes the entry; the other finds none and returns, so each
        // entry's action runs once.
        final var e = tasks.remove(key);

        if (e == null) {
            return;
        }
        if (!e.delayFuture.isDone()) {
            e.delayFuture.cancel(false);
        }

        if (e.maxFuture != null && !e.maxFuture.isDone()) {
            e.maxFuture.cancel(false);
        }

        try {
            // Runs on a scheduler thread; a failure surfaces in the scheduled future, not to the
            // caller of debounce.
            e.action.run();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
