package com.zalrelia.core;

import java.util.Objects;

/**
 * Where and how an XDF constant, table or axis keeps its values in the image (the XDF
 * EMBEDDEDDATA element). Equal when every field is equal.
 */
public final class XdfData {

    /** Address of the first element, or null when the definition gives none. */
    public final Integer address;

    /** Size of one element in bits. */
    public final int sizeBits;

    /** Row count, or null when not given. */
    public final Integer rows;

    /** Column count, or null when not given. */
    public final Integer cols;

    /** Bits from one row (column when column-major) to the next; 0 or less means packed. */
    public final int majorStrideBits;

    /** Bits from one element to the next; 0 or less means the element size. */
    public final int minorStrideBits;

    /** Whether elements are stored column by column. */
    public final boolean columnMajor;

    /** Whether elements are signed. */
    public final boolean signed;

    /** Whether multi-byte elements are stored low byte first. */
    public final boolean lsbFirst;

    /** Whether elements are IEEE floating point numbers. */
    public final boolean floatingPoint;

    public XdfData(Integer address, int sizeBits, Integer rows, Integer cols, int majorStrideBits,
            int minorStrideBits, boolean columnMajor, boolean signed, boolean lsbFirst, boolean floatingPoint) {
        this.address = address;
        this.sizeBits = sizeBits;
        this.rows = rows;
        this.cols = cols;
        this.majorStrideBits = majorStrideBits;
        this.minorStrideBits = minorStrideBits;
        this.columnMajor = columnMajor;
        this.signed = signed;
        this.lsbFirst = lsbFirst;
        this.floatingPoint = floatingPoint;
    }

    /** Size of one element in whole bytes, e.g. 16 bits give 2; never below 1. */
    public int sizeBytes() {
        return Math.max(1, (sizeBits + 7) / 8);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof XdfData)) {
            return false;
        }
        XdfData o = (XdfData) other;
        return Objects.equals(address, o.address) && sizeBits == o.sizeBits && Objects.equals(rows, o.rows)
                && Objects.equals(cols, o.cols) && majorStrideBits == o.majorStrideBits
                && minorStrideBits == o.minorStrideBits && columnMajor == o.columnMajor && signed == o.signed
                && lsbFirst == o.lsbFirst && floatingPoint == o.floatingPoint;
    }

    @Override
    public int hashCode() {
        return Objects.hash(address, sizeBits, rows, cols, majorStrideBits, minorStrideBits, columnMajor, signed,
                lsbFirst, floatingPoint);
    }
}
