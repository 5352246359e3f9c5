/*
 * Immutable record of four integer values, eraseS, signatureS, resetS and authS, with equality,
 * hashing and text form over all four in that order.
 */
package com.zalrelia.core;

public final class FlashTimes {
    public final int eraseS;
    public final int signatureS;
    public final int resetS;
    public final int authS;

    /**
     * Values are stored unchecked, so zero or negative numbers are kept as passed.
     */
    public FlashTimes(int eraseS, int signatureS, int resetS, int authS) {
        this.eraseS = eraseS;
        this.signatureS = signatureS;
        this.resetS = resetS;
        this.authS = authS;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FlashTimes)) return false;
        FlashTimes that = (FlashTimes) other;
        // Fields are compared in declaration order, and the first mismatch returns false.
        if (this.eraseS != that.eraseS) return false;
        if (this.signatureS != that.signatureS) return false;
        if (this.resetS != that.resetS) return false;
        if (this.authS != that.authS) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The four ints are combined with multiplier 31. All zero gives 0, and eraseS 1 with the
        // rest zero gives 29791 (31 cubed).
        int result = Integer.hashCode(this.eraseS);
        result = result * 31 + Integer.hashCode(this.signatureS);
        result = result * 31 + Integer.hashCode(this.resetS);
        result = result * 31 + Integer.hashCode(this.authS);
        return result;
    }

    @Override
    public String toString() {
        return "FlashTimes(eraseS=" + this.eraseS + ", signatureS=" + this.signatureS + ", resetS=" + this.resetS + ", authS=" + this.authS + ")";
    }
}
