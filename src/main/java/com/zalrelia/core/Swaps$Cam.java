package com.zalrelia.core;

import kotlin.enums.EnumEntries;

/**
 * The constructor takes ini, op, then cor. For both cams ini + cor is 118.125: 120 - 1.875 and 126
 * - 7.875.
 */
public enum Swaps$Cam {
    STD("M52TU / M54B22 / B25 intake cam", 120.0d, 227.875d, -1.875d),
    B30("M54B30 intake cam", 126.0d, 239.875d, -7.875d);

    private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());
    private final double cor;
    private final double ini;
    private final String label;
    private final double op;

    private Swaps$Cam(String str, double d, double d2, double d3) {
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
