/*
 * Holds two unit choices for the dash cluster: boost pressure (psi, bar, kPa) and temperature (°F,
 * °C). Each constant carries the label text shown for it. Each enum builds its entry list once, at
 * class load, from values() through CloseUtils.enumEntriesOf, and getEntries returns that same
 * object on every call.
 */
package com.zalrelia.ui;

import com.zalrelia.core.CloseUtils;

public final class DashCluster {
    public enum BoostUnit {
        PSI("psi"),
        BAR("bar"),
        KPA("kPa");

        private static final k.a_2 $ENTRIES = CloseUtils.enumEntriesOf(values());
        private final String label;

        BoostUnit(String label) {
            this.label = label;
        }

        public static k.a_2 getEntries() {
            return $ENTRIES;
        }

        public final String getLabel() {
            return label;
        }
    }

    public enum TempUnit {
        F("°F"),
        C("°C");

        private static final k.a_2 $ENTRIES = CloseUtils.enumEntriesOf(values());
        private final String label;

        TempUnit(String label) {
            this.label = label;
        }

        public static k.a_2 getEntries() {
            return $ENTRIES;
        }

        public final String getLabel() {
            return label;
        }
    }
}
