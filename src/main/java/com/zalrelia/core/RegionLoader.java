package com.zalrelia.core;

import functions.Callback;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Holder with three forms: an html page with its entries, a long array with a callback, or a
 * byte-wise overlay (address -> byte value) filled through a region reader.
 */
public final class RegionLoader {

    public final Object boundaries;
    /** address -> byte value overlay in the region-reader form */

    public final Object loaded;
    public int count;

    public RegionLoader(String html, String s, int count, ArrayList entries, ArrayList list, LinkedHashMap map) {
        boundaries = html;
        this.count = count;
        this.loaded = entries;
    }

    public RegionLoader(long[] values, Callback callback) {
        boundaries = values;
        this.loaded = callback;
        count = values.length;
    }

    /**
     * Region-reader form; count stays 0 here.
     */
    public RegionLoader(RangeFinder boundaries) {
        this.boundaries = boundaries;
        loaded = new HashMap<>();
    }

    /**
     * Read bytes [addr..addr+len) through the region reader into the overlay. Returns false if the
     * reader returns nothing.
     */
    public boolean loadRegion(ReadRequest region) {
        // Works only in the region-reader form; the other forms fail this cast with
        // ClassCastException.
        byte[] data = (byte[]) ((RangeFinder) boundaries).invoke(region.addr, region.len);
        if (data == null) return false;
        // Each byte is stored as 0..255 under its absolute address, e.g. byte -1 becomes 255. A
        // later overlapping load overwrites earlier entries.
        for (int i = 0; i < data.length; i++) {
            ((HashMap) loaded).put(region.addr + i, data[i] & 0xFF);
        }
        return true;
    }
}
