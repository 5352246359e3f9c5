/*
 * A pair of an unlock state and a map named half, compared, hashed and printed as one value; copy
 * builds a new pair, taking each field either from an existing snapshot or from the arguments, as
 * a bit mask chooses.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Map;

public final class Snapshot {
    public final Ms41FlashState$Unlock unlock;

    public final Map half;

    public Snapshot(Ms41FlashState$Unlock unlock, Map half) {
        this.unlock = unlock;
        this.half = half;
    }

    /** a copy of snapshot; bit 1 of mask keeps its unlock, bit 2 its half instead of the given ones. */
    public static Snapshot copy(Snapshot snapshot, Ms41FlashState$Unlock unlock, Map half, int mask) {
        if ((mask & 1) != 0) {
            unlock = snapshot.unlock;
        }
        // With mask 3 both fields come from snapshot, giving an equal copy; with mask 0 both given
        // values are used.
        Map half1 = (mask & 2) != 0 ? snapshot.half : half;
        return new Snapshot(unlock, half1);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Snapshot)) {
            return false;
        }
        Snapshot other = (Snapshot) o;
        // unlock is compared by reference, half by value with nulls allowed.
        if (unlock != other.unlock) {
            return false;
        }
        if (!Intrinsics.areEqual(half, other.half)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // 31 times unlock's hash plus half's hash, so equal snapshots hash alike.
        int i = unlock.hashCode() * 31;
        return half.hashCode() + i;
    }

    @Override
    public final String toString() {
        return "Snapshot(unlock=" + unlock + ", half=" + half + ")";
    }
}
