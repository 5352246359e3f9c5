package com.zalrelia.ui;

import com.zalrelia.core.CloseUtils;

/**
 * Boost display units. getLabel gives the suffix text, with kPa kept in mixed case.
 */
public enum DashCluster$BoostUnit {
    PSI("psi"),
    BAR("bar"),
    KPA("kPa");

    /**
     * Built once from values() and shared by every getEntries() call.
     */
    private static final k.a_2 $ENTRIES = CloseUtils.enumEntriesOf(values());
    private final String label;

    DashCluster$BoostUnit(String label) {
        this.label = label;
    }

    public static k.a_2 getEntries() {
        return $ENTRIES;
    }

    public final String getLabel() {
        return label;
    }
}
