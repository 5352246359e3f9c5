/*
 * Describes the parts an engine build is chosen from: engines, intake cams, MAFs and manifolds,
 * each enum carrying the label shown for it. Engine ties the others together. It returns the MAF,
 * injector size and cam the engine came with, and names the stock tune it runs on. Only the M54B30
 * gets the bigger parts.
 */
package com.zalrelia.core;

import kotlin.enums.EnumEntries;

public final class Swaps {
    /**
     * An intake cam: a label plus three numbers read through getIni, getOp and getCor.
     * Engine.getCam returns B30 only for the M54B30.
     */
    public enum Cam {
        STD("M52TU / M54B22 / B25 intake cam", 120.0d, 227.875d, -1.875d),
        B30("M54B30 intake cam", 126.0d, 239.875d, -7.875d);

        /**
         * Built once from values(), so every getEntries call returns the same list.
         */
        private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
        private final double cor;
        private final double ini;
        private final String label;
        private final double op;

        /**
         * Arguments come as label, ini, op, cor, so B30 gives ini 126.0, op 239.875 and cor
         * -7.875.
         */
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
     * stockEngine names the stock tune the engine runs on; note is shown under the parts and
     * carried into the build warnings, empty when there is nothing to add.
     */
    public enum Engine {
        /**
         * stockEngine matches the constant name only for the M54 engines and M52TUB28. The M52TU
         * B20, M52TU B25 and M56B25 borrow an M54 stock tune and carry a note saying so.
         */
        M54B22("M54B22", "M54B22", ""),
        M54B25("M54B25", "M54B25", ""),
        M54B30("M54B30", "M54B30", ""),
        M52TUB20("M52TU B20", "M54B22", "The M52TU B20 runs the M54B22 stock tune."),
        M52TUB25("M52TU B25", "M54B25", "The M52TU B25 runs the M54B25 stock tune."),
        /**
         * Keeps a stock tune of its own, keyed M52TUB28 without the space its label has.
         */
        M52TUB28("M52TU B28", "M52TUB28", ""),
        M56B25("M56B25", "M54B25", "The M56 (SULEV) runs the M54B25 stock tune.");

        private final String label;
        private final String stockEngine;
        private final String note;

        private Engine(String str, String str2, String str3) {
            this.label = str;
            this.stockEngine = str2;
            this.note = str3;
        }

        public final String getLabel() {
            return this.label;
        }

        public final String getNote() {
            return this.note;
        }

        public final String getStockEngine() {
            return this.stockEngine;
        }

        /** The MAF this engine came with: the bigger one only on the M54B30. */
        public final Maf getMaf() {
            return this == M54B30 ? Maf.B30 : Maf.SMALL;
        }

        /** Stock injector size in cc: 254 on the M54B30, 237 on the others. */
        public final int getInjCc() {
            return this == M54B30 ? 254 : 237;
        }

        /** The intake cam this engine came with. */
        public final Cam getCam() {
            return this == M54B30 ? Cam.B30 : Cam.STD;
        }
    }

    /**
     * label is the short name and note the longer wording. Engine.getMaf picks B30 only for the
     * M54B30.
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
     * stockEngine uses the same spelling as Engine.getStockEngine: M54B25 for SMALL, M54B30 for
     * B30.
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
