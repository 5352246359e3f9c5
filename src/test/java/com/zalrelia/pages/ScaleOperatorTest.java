/*
 * Checks ScaleOperator's three modes on a value of 200: mode 0 adds the amount (205), mode 1
 * scales by a percentage (±10 gives 220 or 180), and mode 2 replaces the value (7.5).
 */
package com.zalrelia.pages;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaleOperatorTest {

    private static double apply(double amount, int mode, double value) {
        // Whatever type the call returns, the result is read back through Number.
        return ((Number) new ScaleOperator(amount, mode).a(3, 4, value)).doubleValue();
    }

    @Test
    public void modesAddScaleByPercentOrReplace() {
        assertEquals(205.0, apply(5, 0, 200), 1e-9);
        assertEquals(220.0, apply(10, 1, 200), 1e-9);
        assertEquals(180.0, apply(-10, 1, 200), 1e-9);
        assertEquals(7.5, apply(7.5, 2, 200), 0.0);
    }
}
