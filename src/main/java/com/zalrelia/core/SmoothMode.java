/*
 * Smoothing modes, each with a stored preference key and display text.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public enum SmoothMode {
    AUTO("auto", "Auto"),
    FULL("full", "Always full quality"),
    SAVER("saver", "Battery saver");

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

    public static final SmoothModeCompanion Companion = new SmoothModeCompanion();

    private final String label;
    private final String pref;

    /**
     * The first argument is the preference key (auto, full, saver), and the second is the label
     * shown to the user.
     */
    private SmoothMode(String str, String str2) {
        this.pref = str;
        this.label = str2;
    }

    public static EnumEntries getEntries() {
        return ENTRIES;
    }

    public final String getLabel() {
        return this.label;
    }

    public final String getPref() {
        return this.pref;
    }
}
