/*
 * Immutable holder of a maximum count, a list of phone entries and a removeAt long, with equals,
 * hashCode and toString over all three.
 */
package com.zalrelia.core;

import java.util.ArrayList;

public final class Phones {
    public final int max;
    public final ArrayList phones;
    public final long removeAt;

    /**
     * phones must be non-null, because equals and hashCode call methods on it; the list is stored
     * as passed, so later changes to it alter equality and hash.
     */
    public Phones(int i, ArrayList arrayList, long j) {
        this.max = i;
        this.phones = arrayList;
        this.removeAt = j;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Phones) {
                Phones phones = (Phones) obj;
                // List equality is element by element and depends on order.
                if (this.max == phones.max && this.phones.equals(phones.phones) && this.removeAt == phones.removeAt) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = (this.phones.hashCode() + (Integer.hashCode(this.max) * 31)) * 31;
        return Long.hashCode(this.removeAt) + hashCode;
    }

    public final String toString() {
        return "Phones(max=" + this.max + ", phones=" + this.phones + ", removeAt=" + this.removeAt + ")";
    }
}
