/*
 * Stores a patch's address, length, segment index and description; the hardware argument is not
 * kept and fixes is only null-checked.
 */
package com.zalrelia.core;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class PatchSpec {
    public final int address;
    public final int length;
    public final int segmentIndex;
    public final String description;

    public PatchSpec(Hardware hardware, List fixes, int i, int i2, int i3, String str) {
        Intrinsics.checkNotNullParameter(fixes, "fixes");
        this.address = i;
        this.length = i2;
        this.segmentIndex = i3;
        this.description = str;
    }
}
