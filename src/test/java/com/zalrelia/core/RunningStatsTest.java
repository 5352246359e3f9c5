/*
 * Checks that average divides sum by count, so 10.0 / 4 gives 2.5, and that it is NaN while
 * nothing has been counted.
 */
package com.zalrelia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RunningStatsTest {

    @Test
    public void averageIsSumOverCountAndNaNWhenEmpty() {
        RunningStats stats = new RunningStats();
        assertTrue(Double.isNaN(stats.average()));
        stats.count = 4;
        stats.sum = 10.0;
        assertEquals(2.5, stats.average(), 0.0);
    }
}
