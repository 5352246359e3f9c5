/*
 * Labelled stages of a flash run, each with user-facing text. Declaration order, and so ordinal,
 * runs from CHECKS through BACKUP, UNLOCK, ERASE, WRITE and VERIFY to DONE.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public enum Mss54Flasher$Stage {
    CHECKS("Checking the DME"),
    BACKUP("Reading a backup of the tune"),
    BATTERY("Checking battery voltage"),
    UNLOCK("Unlocking ECU"),
    PREPARE("Preparing flash memory"),
    ERASE("Erasing calibration section"),
    WRITE("Writing calibration section"),
    FINALIZE("Finalizing calibration section"),
    VERIFY("Verifying calibration section"),
    SELF_CHECK("DME checksum check"),
    DONE("Done");

    /**
     * Cached once from values(), keeping that same stage order.
     */
    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String label;

    private Mss54Flasher$Stage(String str) {
        this.label = str;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }
}
