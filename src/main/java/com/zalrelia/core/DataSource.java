package com.zalrelia.core;

/**
 * A tune image held in memory: its bytes, the bytes it was opened with, address lookup and copies.
 * The image kinds name several operations differently, so each name has a default that leads to
 * the one an implementer overrides.
 */
public interface DataSource {

    /** The current bytes of the image. */
    byte[] getBytes();

    /** Same as {@link #getBytes()}. */
    default byte[] bytes() {
        return getBytes();
    }

    /** The bytes as opened, before any edit; the current bytes when the image keeps no copy. */
    default byte[] getOriginalBytes() {
        return getBytes();
    }

    /** The bytes edits are compared against; the opened bytes unless the image says otherwise. */
    default byte[] snapshot() {
        return getOriginalBytes();
    }

    /** Whether addresses are mapped by the image rather than used as array indices. */
    default boolean isVirtual() {
        return false;
    }

    /**
     * Array index of {@code address} when {@code count} bytes from there lie in the image, else
     * null. The default goes to {@link #resolveRange}.
     */
    default Integer lookup(int address, int region, int count) {
        return resolveRange(address, region, count);
    }

    /**
     * Plain bounds check: the address itself is the index; null when {@code count} is below 1 or
     * the bytes run past either end.
     */
    default Integer resolveRange(int address, int region, int count) {
        byte[] data = getBytes();
        if (count < 1 || address < 0 || address > data.length - count) {
            return null;
        }
        return address;
    }

    /*
     * The four copy names form a ring of defaults: an implementer overrides at least one of them,
     * and every other name reaches it.
     */

    /** A new image of the same kind that later edits don't share. */
    default DataSource copy() {
        return freshCopy();
    }

    /** Same as {@link #copy()}. */
    default DataSource freshCopy() {
        return slice();
    }

    /** Same as {@link #copy()}. */
    default DataSource slice() {
        return duplicate();
    }

    /** Same as {@link #copy()}. */
    default DataSource duplicate() {
        return copy();
    }
}
