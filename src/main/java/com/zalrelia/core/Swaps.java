package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class Swaps {
    /**
     * The constructor takes ini, op, then cor. For both cams ini + cor is 118.125: 120 - 1.875 and 126
     * - 7.875.
     */
    public enum Cam {
        STD("M52TU / M54B22 / B25 intake cam", 120.0d, 227.875d, -1.875d),
        B30("M54B30 intake cam", 126.0d, 239.875d, -7.875d);

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
        private final double cor;
        private final double ini;
        private final String label;
        private final double op;

        private Cam(String str, double d, double d2, double d3) {
            this.label = str;
            this.ini = d;
            this.op = d2;
            this.cor = d3;
        }

        public static EnumEntries getEntries() {
            return ENTRIES;
        }

        public final double getCor() {
            return this.cor;
        }

        public final double getIni() {
            return this.ini;
        }

        public final String getLabel() {
            return this.label;
        }

        public final double getOp() {
            return this.op;
        }
    }

    /**
     * label is the short name. note is longer text that includes the part number and is worded to fit
     * mid-sentence.
     */
    public enum Maf {
        SMALL("B22 / B25 / B28 MAF", "M52TU and M54B22/B25 MAF (13621432356)"),
        B30("M54B30 MAF", "the bigger M54B30 MAF (13627567451)");

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
        private final String label;
        private final String note;

        private Maf(String str, String str2) {
            this.label = str;
            this.note = str2;
        }

        public static EnumEntries getEntries() {
            return ENTRIES;
        }

        public final String getLabel() {
            return this.label;
        }

        public final String getNote() {
            return this.note;
        }
    }

    /**
     * stockEngine names one engine per manifold: SMALL gives M54B25 even though its label also lists
     * M52TU and B22.
     */
    public enum Manifold {
        SMALL("M52TU / M54B22 / B25 manifold", "M54B25"),
        B30("M54B30 manifold", "M54B30");

        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
        private final String label;
        private final String stockEngine;

        private Manifold(String str, String str2) {
            this.label = str;
            this.stockEngine = str2;
        }

        public static EnumEntries getEntries() {
            return ENTRIES;
        }

        public final String getLabel() {
            return this.label;
        }

        public final String getStockEngine() {
            return this.stockEngine;
        }
    }
}
