/*
 * Value-style holder for one gauge position: the channel it shows, its GaugeStyle and an optional
 * sub string. Equality, hashing and the text form all use the same three fields, and withChannelId
 * derives a copy pointing at another channel.
 */
package com.zalrelia.pages;

import com.zalrelia.ui.GaugeStyle;

import app.tasks.TextHelper;

public final class GaugeSlot {
    public String channelId;
    public GaugeStyle style;
    public String sub;

    public GaugeSlot(String string, GaugeStyle gaugeStyle, String string2) {
        // channelId and style must be non-null, while sub may be null, which equals, hashCode and
        // toString all accept.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(string, "channelId");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)gaugeStyle, "style");
        this.channelId = string;
        this.style = gaugeStyle;
        this.sub = string2;
    }

    // copy of the slot bound to another channel
    public static GaugeSlot withChannelId(GaugeSlot gaugeSlot, String string) {
        // The new slot keeps this slot's style and sub, and the given slot itself is not modified.
        GaugeStyle gaugeStyle = gaugeSlot.style;
        String string2 = gaugeSlot.sub;
        gaugeSlot.getClass();
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((Object)gaugeStyle, "style");
        return new GaugeSlot(string, gaugeStyle, string2);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof GaugeSlot)) {
            return false;
        }
        GaugeSlot gaugeSlot = (GaugeSlot)object;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.channelId, gaugeSlot.channelId)) {
            return false;
        }
        // Style is compared by reference, not with equals.
        if (this.style != gaugeSlot.style) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.sub, gaugeSlot.sub)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        String string = this.channelId;
        int n = this.style.hashCode();
        // Computes (channelId hash * 31 + style hash) * 31 + sub hash, with a null sub adding 0,
        // to stay consistent with equals. The fields are public and mutable, so changing one while
        // the slot sits in a hash collection changes its hash.
        int n2 = ((((string.hashCode() * 31) + n) * 31));
        string = this.sub;
        int n3 = string == null ? 0 : string.hashCode();
        return n2 + n3;
    }

    @Override
    public final String toString() {
        StringBuilder stringBuilder = new StringBuilder("Slot(channelId=").append(this.channelId).append(", style=").append((Object)this.style).append(", sub=");
        String string = this.sub;
        return TextHelper.appendAndBuild(stringBuilder, string, ")");
    }
}
