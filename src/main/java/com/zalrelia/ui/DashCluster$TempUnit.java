package com.zalrelia.ui;

import com.zalrelia.core.CloseUtils;

/**
 * Temperature display units. The labels already include the degree sign.
 */
public enum DashCluster$TempUnit {
    F("°F"),
    C("°C");

    /**
     * Built once from values() and shared by every getEntries() call.
     */
    private static final k.a_2 $ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String label;

    DashCluster$TempUnit(String label) {
        this.label = label;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return label;
    }
}
