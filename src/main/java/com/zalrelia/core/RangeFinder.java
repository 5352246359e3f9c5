package com.zalrelia.core;

/**
 * The region reader of {@link RegionLoader}: invoke(addr, len) reads len bytes of DME memory at
 * addr through the reader (default retries), or gives null when the read fails.
 */
public final class RangeFinder {

    /** Which read this is; 0, the only kind, is a plain memory read. */
    public final int kind;

    public final DmeReader reader;

    public RangeFinder(int kind, DmeReader reader) {
        this.kind = kind;
        this.reader = reader;
    }

    public byte[] invoke(int addr, int len) {
        try {
            return DmeReader.readBlockDefaults(this.reader, addr, len, 0, 4);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }
}
