package com.zalrelia.ui;

import kotlin.jvm.internal.Intrinsics;

public final class MetricInfo {
    public final int decimals;
    /**
     * The first argument, under the name LogXYView and FileActionConsumer read it: the decimals of
     * a plot lane (they read the second, decimals, as the lane's colour).
     */
    public final int index;
    public final String label;
    public final int skipDefault;
    public final String unit;

    /**
     * Argument order is skipDefault and decimals first, then id, label and unit.
     */
    public MetricInfo(int i, int i2, String str, String str2, String str3) {
        Intrinsics.checkNotNullParameter(str, "id");
        Intrinsics.checkNotNullParameter(str2, "label");
        Intrinsics.checkNotNullParameter(str3, "unit");
        this.label = str2;
        this.unit = str3;
        this.skipDefault = i;
        this.decimals = i2;
        this.index = i;
    }
}
