/*
 * Pairs a display name and a map title with two logged-value names, one for zMs43x and one for
 * zStock, as a value type with field-wise equality, a consistent hash and a readable toString.
 * zStock may be null, as it is in some entries of HistoryPresets.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

public final class HistoryPreset {
    public final String name;
    public final String mapTitle;
    public final String zMs43x;
    public final String zStock;

    public HistoryPreset(String str, String str2, String str3, String str4) {
        this.name = str;
        this.mapTitle = str2;
        this.zMs43x = str3;
        this.zStock = str4;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HistoryPreset)) {
            return false;
        }
        HistoryPreset historyPreset = (HistoryPreset) obj;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, historyPreset.name) || !kotlin.jvm.internal.Intrinsics.areEqual(this.mapTitle, historyPreset.mapTitle) || !kotlin.jvm.internal.Intrinsics.areEqual(this.zMs43x, historyPreset.zMs43x) || !kotlin.jvm.internal.Intrinsics.areEqual(this.zStock, historyPreset.zStock)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // name must be non-null here because its hashCode is called directly; only zStock is
        // null-guarded, adding 0 when absent.
        int hashCode = this.name.hashCode();
        int hashCode2 = TextHelper.hashString(TextHelper.hashString(hashCode * 31, 31, this.mapTitle), 31, this.zMs43x);
        String str = this.zStock;
        return hashCode2 + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        // Writes name and mapTitle itself, then hands zMs43x and zStock to TextHelper to finish
        // the text.
        StringBuilder sb = new StringBuilder("HistoryPreset(name=");
        sb.append(this.name);
        sb.append(", mapTitle=");
        sb.append(this.mapTitle);
        sb.append(", zMs43x=");
        return TextHelper.appendToBuilderFour(sb, this.zMs43x, ", zStock=", this.zStock, ")");
    }
}
