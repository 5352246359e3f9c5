/*
 * Computes the CAL region's base address from its nibble shifted left by 20, with upperBank
 * setting bit 23: nibble 2 with upperBank gives (8 | 2) << 20 = 0xA00000.
 */
package com.zalrelia.core;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class RegionAddress {
    public final String label;
    public final boolean upperBank;

    public RegionAddress(boolean z, String str) {
        this.label = str;
        this.upperBank = z;
    }

    public final int baseAddress() {
        Mss54.Region region = Mss54.Region.CAL;
        Intrinsics.checkNotNullParameter(region, "region");
        // A CAL region of non-positive length throws IllegalArgumentException instead of yielding
        // an address.
        if (region.getLen() <= 0) {
            throw new IllegalArgumentException(String.format("offset 0x%X outside %s", Arrays.copyOf(new Object[]{0, region}, 2)).toString());
        }
        return ((upperBank ? 8 : 0) | region.getNibble()) << 20;
    }
}
