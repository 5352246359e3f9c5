/*
 * Checks ReadFailure's name tests. suffixOf returns the first suffix from its own list that the
 * file name contains, or null if none does. describeBadRead turns a recognised suffix into the
 * message explaining why the file is refused, and returns null for a clean name.
 */
package com.zalrelia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ReadFailureTest {

    @Test
    public void suffixPicksFirstListedMatchAndDescribesWhyFileIsRefused() {
        assertEquals("_BADREAD", ReadFailure.suffixOf("dme_BADREAD.bin"));
        // List order decides, not position in the name.
        assertEquals("_BADSUM", ReadFailure.suffixOf("dme_INCOMPLETE_BADSUM.bin"));
        assertNull(ReadFailure.suffixOf("dme_full.bin"));
        assertNull(ReadFailure.describeBadRead("dme_full.bin"));

        assertEquals("This file came from a DME read that had checksums that didn't match, so "
                        + "VaneWorks won't flash it. Read the car again.",
                ReadFailure.describeBadRead("dme_BADSUM.bin"));
        // Only the key phrase of the half-written wording is checked, not the full sentence.
        assertTrue(ReadFailure.describeBadRead("x_HALF_WRITTEN.bin").contains("half-written DME"));
        // _UNCONFIRMED wording is built from the suffix itself.
        assertEquals("This file came from a DME read that wasn't good (unconfirmed), so VaneWorks "
                        + "won't flash it. Read the car again.",
                ReadFailure.describeBadRead("x_UNCONFIRMED.bin"));
    }
}
