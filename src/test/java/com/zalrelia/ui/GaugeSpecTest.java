/*
 * Checks how the GaugeSpec constructor's last int argument clears decimals, the warn and red
 * limits and the vacuum unit. It also checks how GaugeSpec.copy's mask decides, for each field,
 * whether the spec's value or the argument's value is kept, comparing whole specs with equals.
 */
package com.zalrelia.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GaugeSpecTest {

    @Test
    public void flagBitsDropArgumentsAndCopyMaskKeepsSpecValues() {
        // With flags 0 nothing is cleared, and the vacuum unit becomes inHg even though it isn't
        // passed in, while posUnit stays null.
        GaugeSpec kept = new GaugeSpec("Boost", "bar", -1, 2, 2, 0.1, 1.5, 1.8, 29.5, 0);
        assertEquals(2, kept.decimals);
        assertEquals(0.1, kept.warnLow, 0.0);
        assertEquals(1.5, kept.warnHigh, 0.0);
        assertEquals(1.8, kept.redFrom, 0.0);
        assertEquals("inHg", kept.vacUnit);
        assertEquals(29.5, kept.vacScale, 0.0);
        assertNull(kept.posUnit);

        GaugeSpec dropped = new GaugeSpec("Boost", "bar", -1, 2, 2, 0.1, 1.5, 1.8, 29.5,
                16 | 32 | 64 | 128 | 512 | 1024);
        assertEquals(0, dropped.decimals);
        assertNull(dropped.warnLow);
        assertNull(dropped.warnHigh);
        assertNull(dropped.redFrom);
        assertNull(dropped.vacUnit);
        // The cleared vacuum scale falls back to 1.0 rather than to null.
        assertEquals(1.0, dropped.vacScale, 0.0);

        // Mask 15: title, unit, min, max from the spec; redFrom and posUnit from the arguments.
        GaugeSpec c = GaugeSpec.copy(kept, "psi", 0, 30, 25.0, "pos", 15);
        assertEquals(new GaugeSpec("Boost", "bar", -1, 2, 2, 0.1, 1.5, 25.0, "inHg", 29.5, "pos"), c);
        // Mask with bits 128 and 2048 keeps redFrom/posUnit; cleared bits 1..8 take the arguments.
        GaugeSpec d = GaugeSpec.copy(c, "psi", 0, 30, 25.0, "other", 128 | 2048);
        assertEquals(new GaugeSpec("Peak boost", "psi", 0, 30, 2, 0.1, 1.5, 25.0, "inHg", 29.5, "pos"), d);
    }
}
