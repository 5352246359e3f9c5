/*
 * An immutable value for one correction whose equality, hash code and text are all built from its
 * four fields.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

/** One correction: its name, the original and corrected value, and an ok flag. */
public final class ScaleListener {
    public final String name;
    public final int original;
    public final int corrected;
    public final boolean ok;

    public ScaleListener(String name, int original, int corrected, boolean ok) {
        this.name = name;
        this.original = original;
        this.corrected = corrected;
        this.ok = ok;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScaleListener)) {
            return false;
        }
        ScaleListener scaleListener = (ScaleListener) other;
        // Two instances are equal only when the name, both values and the flag all match, and the
        // name comparison handles null.
        return Intrinsics.areEqual(this.name, scaleListener.name) && this.original == scaleListener.original && this.corrected == scaleListener.corrected && this.ok == scaleListener.ok;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in order with 31: for name hash h, original 2, corrected 3 and ok
        // false, the result is ((h*31+2)*31+3)*31+1237. The name must be non-null here.
        return (((((this.name.hashCode() * 31) + this.original) * 31) + this.corrected) * 31) + Boolean.hashCode(this.ok);
    }

    @Override
    public final String toString() {
        return "Correction(name=" + this.name + ", original=" + this.original + ", corrected=" + this.corrected + ", ok=" + this.ok + ")";
    }
}
