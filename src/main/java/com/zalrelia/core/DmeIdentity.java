/*
 * Immutable value holder that pairs a DME family and label with three feature flags (edit, flash,
 * log), a supported flag and a free-text note. It provides field-by-field equality, a matching
 * hash and a readable string form.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import app.tasks.TextHelper;

/**
 * DME identity with flags for which features (edit, flash, log) are available.
 */
public final class DmeIdentity {
    public final DmeFamily family;
    public final String label;
    public final boolean canEdit;
    public final boolean canFlash;
    public final boolean canLog;
    public final boolean supported;
    public final String note;

    public DmeIdentity(DmeFamily dmeFamily, String label, boolean canEdit, boolean canFlash, boolean canLog, boolean supported, String note) {
        this.family = dmeFamily;
        this.label = label;
        this.canEdit = canEdit;
        this.canFlash = canFlash;
        this.canLog = canLog;
        this.supported = supported;
        this.note = note;
    }

    // Everything enabled, no note.
    public DmeIdentity(DmeFamily dmeFamily, String label) {
        // Delegates with all four flags set to true and an empty note, so an identity built this
        // way is fully enabled and its note is never null.
        this(dmeFamily, label, true, true, true, true, "");
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DmeIdentity) {
                DmeIdentity other = (DmeIdentity) o;
                // Family is compared by reference, while label and note go through
                // Intrinsics.areEqual, which counts two nulls as equal.
                if (this.family == other.family && Intrinsics.areEqual(this.label, other.label) && this.canEdit == other.canEdit && this.canFlash == other.canFlash && this.canLog == other.canLog && this.supported == other.supported && Intrinsics.areEqual(this.note, other.note)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields into the hash in the same order equals checks them, with 31 as the
        // factor at each step. It calls note.hashCode() and family.hashCode() directly, so both
        // must be non-null for hashing.
        return this.note.hashCode() + TextHelper.hashBoolean(this.supported, TextHelper.hashBoolean(this.canLog, TextHelper.hashBoolean(this.canFlash, TextHelper.hashBoolean(this.canEdit, TextHelper.hashString(this.family.hashCode() * 31, 31, this.label), 31), 31), 31), 31);
    }

    @Override
    public final String toString() {
        // Produces text of the form DmeIdentity(family=…, label=…, canEdit=…, …, note=…), with a
        // helper appending the note and the closing parenthesis.
        return TextHelper.appendToBuilderTwo(new StringBuilder("DmeIdentity(family=").append(this.family).append(", label=").append(this.label).append(", canEdit=").append(this.canEdit).append(", canFlash=").append(this.canFlash).append(", canLog=").append(this.canLog).append(", supported=").append(this.supported).append(", note="), this.note, ")");
    }
}
