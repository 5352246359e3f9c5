/*
 * Immutable modification entry with an id, a display name and a double named lb, compared, hashed
 * and printed by all three fields.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import app.tasks.TextHelper;

public final class Mod {
    public final String id;
    public final String name;
    public final double lb;

    /**
     * Argument order differs from field order: the double comes first, then id, then name.
     */
    public Mod(double d, String str, String str2) {
        this.id = str;
        this.name = str2;
        this.lb = d;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Mod)) {
            return false;
        }
        Mod mod = (Mod) obj;
        if (!Intrinsics.areEqual(this.id, mod.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, mod.name)) {
            return false;
        }
        if (Double.compare(this.lb, mod.lb) == 0) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // id is dereferenced directly, so hashing needs a non-null id even though equals accepts
        // null ids; name is passed to TextHelper.hashString.
        return Double.hashCode(this.lb) + TextHelper.hashString(this.id.hashCode() * 31, 31, this.name);
    }

    public final String toString() {
        StringBuilder sbT = TextHelper.builderOf("Mod(id=", this.id, ", name=", this.name, ", lb=");
        sbT.append(this.lb);
        sbT.append(")");
        return sbT.toString();
    }
}
