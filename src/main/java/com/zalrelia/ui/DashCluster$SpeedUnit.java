/*
 * Two speed units, each carrying its display label, with the entry list built once from values()
 * and returned by getEntries.
 */
package com.zalrelia.ui;

import com.zalrelia.core.CloseUtils;

public enum DashCluster$SpeedUnit {
    MPH("mph"),
    KMH("km/h");

    private static final k.a_2 $ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String label;

    DashCluster$SpeedUnit(String label) {
        this.label = label;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return label;
    }
}
