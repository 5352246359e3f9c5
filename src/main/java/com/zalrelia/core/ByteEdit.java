/*
 * Value object for one byte change at an offset, holding the value to write when enabled and the
 * original value to restore; equality and hashing compare all three ints.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

/**
 * A single-byte overwrite at [offset]: [onValue] when enabled, [stockValue]
 * for the original byte.
 */
public final class ByteEdit {
    public final int offset;
    public final int onValue;
    public final int stockValue;

    /**
     * Arguments are positional: offset, onValue, stockValue; there is no range check, so values
     * outside 0..255 are kept as given.
     */
    public ByteEdit(int i, int i2, int i3) {
        this.offset = i;
        this.onValue = i2;
        this.stockValue = i3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ByteEdit)) {
            return false;
        }
        ByteEdit byteEdit = (ByteEdit) obj;
        if (this.offset != byteEdit.offset || this.onValue != byteEdit.onValue || this.stockValue != byteEdit.stockValue) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds offset, then onValue through TextHelper.hashInt with multiplier 31, then adds
        // stockValue, so the hash uses exactly the fields equals compares.
        return Integer.hashCode(this.stockValue) + TextHelper.hashInt(this.onValue, Integer.hashCode(this.offset) * 31, 31);
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ByteEdit(offset=");
        sb.append(this.offset);
        sb.append(", onValue=");
        sb.append(this.onValue);
        sb.append(", stockValue=");
        sb.append(this.stockValue);
        sb.append(")");
        return sb.toString();
    }
}
