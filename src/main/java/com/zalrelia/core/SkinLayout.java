/*
 * Lists the gauge looks a skin layout can use, each with an id, a short label and a one-line
 * blurb. getGauge sorts them into gauge-like looks and plain readouts.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class SkinLayout {
    public enum Look {
        DIAL("dial", "Big dial", "Full round dial, like the speedo and tach"),
        MINI("mini", "Small dial", "A smaller full dial: fits 2-3 in a column"),
        HALF("half", "Half-moon", "Like the E46 fuel and oil temp gauges"),
        BAR("bar", "Bar", "LED bar graph: flat when wide, upright when tall"),
        BOX("box", "Digital", "LCD box with big digits"),
        GEAR("gear", "Gear window", "One big character (made for gear)"),
        /**
         * The constructor takes its strings in the order id, label, blurb, so each entry reads as
         * lower-case id, then display label, then description.
         */
        LAMP("lamp", "Warning light", "An on/off warning light (oil pressure, oil level)");

        /**
         * Built once from values() when the class loads and shared by every getEntries call.
         */
        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
        public static final SkinLookCompanion Companion = new SkinLookCompanion();
        private final String blurb;
        private final String id;
        private final String label;

        private Look(String str, String str2, String str3) {
            this.id = str;
            this.label = str2;
            this.blurb = str3;
        }

        public static EnumEntries getEntries() {
            return ENTRIES;
        }

        public final String getBlurb() {
            return this.blurb;
        }

        /**
         * True for DIAL, MINI, HALF and BAR; false for BOX, GEAR and LAMP, which show a digit,
         * character or light instead.
         */
        public final boolean getGauge() {
            return (this == BOX || this == GEAR || this == LAMP) ? false : true;
        }

        public final String getId() {
            return this.id;
        }

        public final String getLabel() {
            return this.label;
        }
    }
}
