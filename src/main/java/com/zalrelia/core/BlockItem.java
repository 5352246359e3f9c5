/*
 * Immutable value that bundles a label with an integer address and length, and bases equality,
 * hashing and its text form on all three fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

public final class BlockItem {
    public final String label;
    public final int address;
    public final int length;

    public BlockItem(int address, int length, String name) {
        this.label = name;
        this.address = address;
        this.length = length;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BlockItem)) {
            return false;
        }
        BlockItem blockItem = (BlockItem) obj;
        // The label is compared null-safely, so two items with null labels and the same numbers
        // count as equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.label, blockItem.label) || this.address != blockItem.address || this.length != blockItem.length) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // label.hashCode() is called directly, so the label must be non-null here even though the
        // constructor and equals accept null.
        return Integer.hashCode(this.length) + TextHelper.hashInt(this.address, this.label.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        StringBuilder builder = TextHelper.buildWithInt("BItem(name=", this.address, this.label, ", addr=", ", len=");
        builder.append(this.length);
        builder.append(")");
        return builder.toString();
    }
}
