/*
 * Holds the fixed metadata of one data channel: its identifier, title, group and unit, the value
 * range min..max, how many decimals to show, three optional thresholds and a flag marker. Every
 * field is set once in the constructor, which can replace several trailing arguments with
 * defaults. After that the class acts as a value type through equals, hashCode and toString.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import app.tasks.TextHelper;

/** One data channel's metadata. */
public final class Channel {

    public final String channelId;
    public final String title;
    public final String group;
    public final String unit;
    public final double min;
    public final double max;
    public final int decimals;
    public final Double warnLow;
    public final Double warnHigh;
    public final Double redFrom;
    public final boolean isFlag;
    /** The same values as channelId and title, under the names log code reads. */
    public final String id;
    public final String name;

    /**
     * id, title, group and unit must be non-null, or checkNotNullParameter throws before any field
     * is set.
     */
    public Channel(String id, String title, String group, String unit, double min, double max, int decimals, Double warnLow, Double warnHigh, Double redFrom, boolean isFlag, int defaultsMask) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(group, "group");
        Intrinsics.checkNotNullParameter(unit, "unit");
        // Each set bit in defaultsMask overrides one argument with a default, whatever was passed:
        // 64 gives decimals 0; 128, 256 and 512 null out warnLow, warnHigh and redFrom; 1024
        // clears isFlag. For example, a mask of 192 (64 + 128) keeps warnHigh and redFrom but
        // stores decimals 0 and warnLow null. Bits below 64 are ignored.
        int decimals2 = defaultsMask & 64;
        if (decimals2 != 0) { decimals = 0; }
        int warnLow2 = defaultsMask & 128;
        if (warnLow2 != 0) { warnLow = null; }
        int warnHigh2 = defaultsMask & 256;
        if (warnHigh2 != 0) { warnHigh = null; }
        int redFrom2 = defaultsMask & 512;
        if (redFrom2 != 0) { redFrom = null; }
        int isFlag2 = defaultsMask & 1024;
        if (isFlag2 != 0) { isFlag = false; }
        this.channelId = id;
        this.id = id;
        this.name = title;
        this.title = title;
        this.group = group;
        this.unit = unit;
        this.min = min;
        this.max = max;
        this.decimals = decimals;
        this.warnLow = warnLow;
        this.warnHigh = warnHigh;
        this.redFrom = redFrom;
        this.isFlag = isFlag;
    }

    /**
     * Compares every field except id and name, which only repeat channelId and title. min and max
     * go through Double.compare, so NaN equals NaN while 0.0 and -0.0 differ.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Channel)) return false;
        Channel o = (Channel) other;
        if (!Intrinsics.areEqual(this.channelId, o.channelId)) return false;
        if (!Intrinsics.areEqual(this.title, o.title)) return false;
        if (!Intrinsics.areEqual(this.group, o.group)) return false;
        if (!Intrinsics.areEqual(this.unit, o.unit)) return false;
        if (java.lang.Double.compare(this.min, o.min) != 0) return false;
        if (java.lang.Double.compare(this.max, o.max) != 0) return false;
        if (this.decimals != o.decimals) return false;
        if (!Intrinsics.areEqual((Object) this.warnLow, o.warnLow)) return false;
        if (!Intrinsics.areEqual((Object) this.warnHigh, o.warnHigh)) return false;
        if (!Intrinsics.areEqual((Object) this.redFrom, o.redFrom)) return false;
        return this.isFlag == o.isFlag;
    }

    /**
     * Folds the same fields as equals, in declaration order, with a multiplier of 31; each of the
     * three nullable thresholds adds 0 when null.
     */
    public int hashCode() {
        int m = this.channelId.hashCode() * 31;
        m = TextHelper.hashString(m, 31, this.title);
        m = TextHelper.hashString(m, 31, this.group);
        m = TextHelper.hashString(m, 31, this.unit);
        m = TextHelper.hashDouble(this.min, m, 31);
        m = TextHelper.hashDouble(this.max, m, 31);
        m = TextHelper.hashInt(this.decimals, m, 31);
        Double w2 = this.warnLow;
        m = (m + (w2 == null ? 0 : w2.hashCode())) * 31;
        Double w = this.warnHigh;
        m = (m + (w == null ? 0 : w.hashCode())) * 31;
        Double f = this.redFrom;
        m = (m + (f != null ? f.hashCode() : 0)) * 31;
        return m + Boolean.hashCode(this.isFlag);
    }

    public String toString() {
        // The text labels channelId as id= and lists the fields in the same order as equals.
        StringBuilder sb = TextHelper.buildFiveParts("Channel(id=", this.channelId, ", title=", this.title, ", group=");
        TextHelper.appendFourToBuilder(sb, this.group, ", unit=", this.unit, ", min=");
        sb.append(this.min).append(", max=").append(this.max).append(", decimals=").append(this.decimals).append(", warnLow=");
        sb.append(this.warnLow).append(", warnHigh=").append(this.warnHigh).append(", redFrom=").append(this.redFrom).append(", isFlag=");
        sb.append(this.isFlag).append(")");
        return sb.toString();
    }
}
