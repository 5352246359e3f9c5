package com.zalrelia.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScanStateTest {

    @Test
    public void settledNeedsTotalAboveFiveAndThreeCountsOnTheHeavierSide() {
        ScanState s = new ScanState(new VehicleSetup(new double[] {3.0}, 3.5, 630.0, false, 1.0, null));
        s.leftSum = 3.0;
        s.rightSum = 2.5;
        s.counts[0] = 3;
        assertTrue(s.isSettled());
        s.counts[0] = 2;
        s.counts[1] = 9; // the lighter side does not count
        assertFalse(s.isSettled());

        // Ties go to the right side.
        s.leftSum = 3.0;
        s.rightSum = 3.0;
        s.counts[0] = 0;
        s.counts[1] = 3;
        assertTrue(s.isSettled());

        // Total must be above 5; exactly 5 or NaN is not enough.
        s.leftSum = 2.5;
        s.rightSum = 2.5;
        assertFalse(s.isSettled());
        s.leftSum = Double.NaN;
        assertFalse(s.isSettled());
    }
}
