package com.zalrelia.core;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import org.junit.Test;

public class ModSliderTest {

    private static ModSlider slider(String convert) {
        return new ModSlider("AFR", 10.0, 16.0, 0.1, "x", Collections.emptyList(), null, null, null,
                null, 0.0, "b", convert, false, null);
    }

    @Test
    public void afrConversionMatchesDocumentedPointsRoundTripsAndClampsToByteCounts() {
        ModSlider afr = slider("afr_ti_raw");
        // Documented points: raw 12.8 (128 counts) <-> display ~14.70.
        assertEquals(14.70, afr.toDisplay(12.8), 0.005);
        assertEquals(12.8, afr.toRaw(14.7), 1e-9);
        // Every count 0..255 survives display and back.
        for (int counts = 0; counts <= 255; counts++) {
            double raw = counts * 0.1;
            assertEquals("counts " + counts, raw, afr.toRaw(afr.toDisplay(raw)), 1e-9);
        }
        // Out-of-range displays clamp to 0..255 counts.
        assertEquals(25.5, afr.toRaw(0.0), 1e-9);
        assertEquals(0.0, afr.toRaw(30.0), 1e-9);
        // Without the converter raw and display are the same value.
        ModSlider plain = slider(null);
        assertEquals(12.8, plain.toDisplay(12.8), 0.0);
        assertEquals(0.0, plain.toRaw(0.0), 0.0);
    }
}
