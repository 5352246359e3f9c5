/*
 * Checks that a Fault's hex code is its number in uppercase hex, with 10 giving "0A" and 300
 * giving "12C". It also checks that displayText joins the P-code, the prefixed code and the
 * description with middle dots, and drops the P-code when it is null.
 */
package com.zalrelia.core;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import org.junit.Test;

public class FaultTest {

    @Test
    public void defaultBmwCodeIsUppercaseHexAndDisplayTextOmitsMissingPcode() {
        Fault noPcode = new Fault(10, null, "Lambda", true, Collections.emptyList(), 1,
                new ArrayList(), null, 0);
        assertEquals("0A", noPcode.bmw);
        assertEquals("BMW 0A \u00b7 Lambda", noPcode.displayText());

        Fault withPcode = new Fault(300, "P0300", "Misfire", false, Collections.emptyList(), 2,
                new ArrayList(), 1.5, 0);
        assertEquals("12C", withPcode.bmw);
        assertEquals("P0300 \u00b7 BMW 12C \u00b7 Misfire", withPcode.displayText());
    }
}
