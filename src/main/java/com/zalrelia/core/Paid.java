/*
 * Value holder pairing a key string with a pro flag, equal when both match.
 */
package com.zalrelia.core;

import app.tasks.FlashHelpers;
import kotlin.jvm.internal.Intrinsics;

public final class Paid extends FlashHelpers {
    public final String key;
    public final boolean pro;

    /**
     * The flag comes first and the key second in the argument list.
     */
    public Paid(boolean z, String str) {
        this.key = str;
        this.pro = z;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Paid)) {
            return false;
        }
        Paid paid = (Paid) obj;
        return Intrinsics.areEqual(this.key, paid.key) && this.pro == paid.pro;
    }

    public int hashCode() {
        // Key hash times 31 plus the flag's hash, covering the two fields that equals compares.
        return Boolean.hashCode(this.pro) + (this.key.hashCode() * 31);
    }

    public String toString() {
        return "Paid(key=" + this.key + ", pro=" + this.pro + ")";
    }
}
