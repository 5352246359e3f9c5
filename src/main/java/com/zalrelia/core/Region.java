/*
 * Named ROM region whose equality includes its bytes: equals and hashCode use Arrays.equals and
 * Arrays.hashCode on data. Two regions with the same name, segment, address and contents therefore
 * match even when they hold separate arrays.
 */
package com.zalrelia.core;

import java.util.Arrays;

/** One named region of the ROM with its owning segment, DME address and data. */
public final class Region {
    public final String name;
    /** owning segment */
    public final int seg;
    public final int dmeAddr;
    /**
     * The array is stored as passed, not copied, so changing it later changes this region's
     * equality and hash.
     */
    public final byte[] data;
    public Region(String name, int seg, int dmeAddr, byte[] data) {
        this.name = name;
        this.seg = seg;
        this.dmeAddr = dmeAddr;
        this.data = data;
    }
    @Override public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Region)) return false;
        return this.name.equals(((Region) other).name)
                && this.seg == ((Region) other).seg
                && this.dmeAddr == ((Region) other).dmeAddr
                && Arrays.equals(this.data, ((Region) other).data);
    }
    @Override public final int hashCode() {
        int result = name.hashCode();
        result = 31 * result + seg;
        result = 31 * result + dmeAddr;
        result = 31 * result + Arrays.hashCode(data);
        return result;
    }
    @Override public final String toString() {
        // Every byte is printed, so a large region yields a very long string.
        return "Region(name=" + name + ", seg=" + seg + ", dmeAddr=" + dmeAddr
                + ", data=" + Arrays.toString(data) + ")";
    }
}
