package se.pelrabex.live.web.injection;

import java.time.Duration;
import java.util.Optional;

/**
 * Configuration for background regeneration of context snapshots.
 * Both periods are configured in seconds; missing or unparsable
 * values fall back to the defaults.
 */
public class ContextWorkerConfig {

    public static final String JNDI_QUIET_PERIOD = "liveRefreshQuietPeriod";

    public static final String JNDI_MAX_WAIT = "liveRefreshMaxWait";

    private static final Duration DEFAULT_QUIET_PERIOD = Duration.ofMinutes(5);

    private static final Duration DEFAULT_MAX_WAIT_TIME = Duration.ofMinutes(30);

    /**
     * Period of inactivity to wait for.
     */
    private final Duration quietPeriod;

    /**
     * Maximum time to wait in total.
     */
    private final Duration maxWaitTime;

    /**
     * Either argument may be null; each falls back to its own default independently.
     */
    public ContextWorkerConfig(String quietConfig, String maxWaitConfig) {
        this.quietPeriod = duration(quietConfig).orElse(DEFAULT_QUIET_PERIOD);
        this.maxWaitTime = duration(maxWaitConfig).orElse(DEFAULT_MAX_WAIT_TIME);
    }

    public Duration getQuietPeriod() {
        return quietPeriod;
    }

    public Duration getMaxWaitTime() {
        return maxWaitTime;
    }

    /**
     * Input is whole seconds, e.g. "600" gives 10 minutes; surrounding spaces or a unit suffix
     * such as "10m" fail to parse and give empty.
     */
    private static Optional<Duration> duration(String config) {
        if (config == null) {
            return Optional.empty();
        }
        try {
            return Optional.of(Duration.ofSeconds(Long.parseLong(config)));
        } catch (NumberFormatException ex) {
            return Optional.empty();
        }
    }
}
