package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

public final class OkResult extends SectionBase {

    public final Phones phones;

    public OkResult(Phones phones) {
        this.phones = phones;
    }

    /**
     * Equal exactly when phones compare equal through Intrinsics.areEqual. hashCode and toString also
     * use only phones.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof OkResult)) return false;
        return Intrinsics.areEqual(this.phones, ((OkResult) other).phones);
    }

    public int hashCode() {
        return this.phones.hashCode();
    }

    public String toString() {
        return "Ok(phones=" + this.phones + ")";
    }
}
