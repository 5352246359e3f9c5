/*
 * Maps one gauge slot between the "VS" and "VS_MPH" channel ids, for use as a UnaryOperator such
 * as in List.replaceAll. Mode 0 turns "VS" into "VS_MPH", and any other mode turns "VS_MPH" into
 * "VS". A slot on any other channel is returned as the same object.
 */
package com.zalrelia.pages;

import java.util.function.UnaryOperator;

public final class UnitSwapper implements UnaryOperator {

    public final int mode;

    public UnitSwapper(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object apply(Object object) {
        GaugeSlot slot = (GaugeSlot) object;
        switch (mode) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(slot, "it");
                // Only an exact id match is swapped, so applying mode 0 and then mode 1 returns a
                // "VS" slot to "VS".
                return kotlin.jvm.internal.Intrinsics.areEqual(slot.channelId, "VS") ? GaugeSlot.withChannelId(slot, "VS_MPH") : slot;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(slot, "it");
                return kotlin.jvm.internal.Intrinsics.areEqual(slot.channelId, "VS_MPH") ? GaugeSlot.withChannelId(slot, "VS") : slot;
        }
    }
}
