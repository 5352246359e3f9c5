package com.zalrelia.core;

/** A range of file offsets or addresses, start inclusive and end exclusive, with the name of the area it belongs to. */
public final class AddressRange {
    public final int start;
    public final int end;
    public final String kind;

    public AddressRange(int start, int end, String kind) {
        this.start = start;
        this.end = end;
        this.kind = kind;
    }

    public AddressRange(int start, int end) {
        this(start, end, null);
    }
}
