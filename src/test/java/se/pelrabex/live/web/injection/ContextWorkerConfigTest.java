/*
 * Checks that ContextWorkerConfig reads its quiet period and maximum wait time as whole seconds,
 * and that each value falls back to its own default independently of the other.
 */
package se.pelrabex.live.web.injection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ContextWorkerConfigTest {

    @Test
    void periodsAreWholeSeconds() {
        ContextWorkerConfig config = new ContextWorkerConfig("600", "0");
        assertEquals(Duration.ofMinutes(10), config.getQuietPeriod());
        assertEquals(Duration.ZERO, config.getMaxWaitTime());
    }

    @Test
    void missingOrUnparsableValuesFallBackEachToItsOwnDefault() {
        // A null quiet period gives 5 minutes and the unparsable "10m" gives the 30 minute
        // default; " 60" shows that a leading space is not trimmed before parsing.
        ContextWorkerConfig config = new ContextWorkerConfig(null, "10m");
        assertEquals(Duration.ofMinutes(5), config.getQuietPeriod());
        assertEquals(Duration.ofMinutes(30), config.getMaxWaitTime());
        config = new ContextWorkerConfig(" 60", "60");
        assertEquals(Duration.ofMinutes(5), config.getQuietPeriod());
        assertEquals(Duration.ofMinutes(1), config.getMaxWaitTime());
    }
}
