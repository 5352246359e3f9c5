/*
 * An immutable record of an id, a device string, a pro flag and two long timestamps, issued and
 * expires. Two records are equal when all five fields match, and hashCode covers the same five
 * fields.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

public final class Entitlement {

    public final String id;

    public final String device;

    public final boolean pro;

    public final long issued;

    public final long expires;

    /**
     * The arguments are stored exactly as given, with no checks, so nothing here requires issued
     * to come before expires.
     */
    public Entitlement(String id, String device, boolean pro, long issued, long expires) {
        this.id = id;
        this.device = device;
        this.pro = pro;
        this.issued = issued;
        this.expires = expires;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Entitlement)) return false;
        Entitlement that = (Entitlement) o;
        // equals passes id and device through Intrinsics.areEqual, but hashCode calls their hashCode directly.
        // Both must be non-null for hashing.
        return Intrinsics.areEqual(id, that.id)
                && Intrinsics.areEqual(device, that.device)
                && pro == that.pro
                && issued == that.issued
                && expires == that.expires;
    }

    @Override
    public int hashCode() {
        int result = id.hashCode();
        result = 31 * result + device.hashCode();
        // The hash folds the boolean and then each long into the multiply-by-31 chain, so field
        // order counts: swapping the issued and expires values gives a different hash.
        result = 31 * result + Boolean.hashCode(pro);
        result = 31 * result + Long.hashCode(issued);
        result = 31 * result + Long.hashCode(expires);
        return result;
    }

    @Override
    public String toString() {
        return "Ent(id=" + id + ", device=" + device + ", pro=" + pro
                + ", issued=" + issued + ", expires=" + expires + ")";
    }
}
