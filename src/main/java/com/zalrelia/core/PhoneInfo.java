/*
 * Value record of an id, a model, a last value and a me flag. Equality, hashing and text all use
 * these four fields.
 */
package com.zalrelia.core;

public final class PhoneInfo {
    public final String id;
    public final String model;
    public final long last;
    public final boolean me;

    public PhoneInfo(String id, String model, long last, boolean me) {
        this.id = id;
        this.model = model;
        this.last = last;
        this.me = me;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PhoneInfo)) return false;
        PhoneInfo p = (PhoneInfo) other;
        // areEqual treats two null ids, or two null models, as equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.id, p.id)) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.model, p.model)) return false;
        if (this.last != p.last) return false;
        if (this.me != p.me) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // hashCode is called on id directly, so id must not be null here; the other fields are
        // folded in with multiplier 31.
        int result = this.id.hashCode();
        int result12 = b.f_2.c(result * 31, 31, this.model) + Long.hashCode(this.last);
        return Boolean.hashCode(this.me) + (result12 * 31);
    }

    @Override
    public final String toString() {
        return b.f_2.t("Phone(id=", this.id, ", model=", this.model, ", last=").append(this.last).append(", me=").append(this.me).append(")").toString();
    }
}
