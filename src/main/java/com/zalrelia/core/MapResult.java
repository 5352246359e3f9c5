package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of carrying a tune onto a new stock base ({@link TuneTables#buildDiff}): the built image
 * and what happened to every changed table.
 */
public final class MapResult {

    /** The new base with the carried tables written and checksums fixed. */
    public final byte[] data;

    /** Every changed table, sorted by status, group and name. */
    public final List<TuneItem> items;

    /** Half-open ranges of changed bytes that belong to no table; they stay stock. */
    public final List unmapped;

    /** Half-open ranges the carried tables occupy in {@link #data}. */
    public final ArrayList carriedRanges;

    /** Groups kept stock as a whole because one of their tables couldn't be carried. */
    public final ArrayList keptGroups;

    public MapResult(byte[] data, List<TuneItem> items, ArrayList unmapped, ArrayList carriedRanges, List<GroupKept> keptGroups) {
        this.data = data;
        this.items = items;
        this.unmapped = unmapped;
        this.carriedRanges = carriedRanges;
        this.keptGroups = new ArrayList(keptGroups);
    }

    /** The tables that were carried over, in report order. */
    public final List carried() {
        ArrayList out = new ArrayList();
        for (TuneItem item : items) {
            if (item.status == TunePort.Status.CARRIED) {
                out.add(item);
            }
        }
        return out;
    }

    /** The changed tables that keep the new stock, in report order. */
    public final ArrayList notCarried() {
        ArrayList out = new ArrayList();
        for (TuneItem item : items) {
            if (item.status != TunePort.Status.CARRIED) {
                out.add(item);
            }
        }
        return out;
    }
}
