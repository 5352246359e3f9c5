package com.zalrelia.core;

import java.util.List;

/**
 * One area a DS2 flash writes, in file offsets: first inclusive, last exclusive (as an
 * {@link AddressRange}). kind names the area ("program" or "calibration"); extraRanges are further
 * parts of the same area that lie elsewhere in the file, e.g. MS42's second program part.
 */
public final class FlashBlock {
    public final int first;
    public final int last;
    public final String kind;
    public final List<AddressRange> extraRanges;

    public FlashBlock(int first, int last, String kind, List<AddressRange> extraRanges) {
        this.first = first;
        this.last = last;
        this.kind = kind;
        this.extraRanges = extraRanges;
    }
}
