/*
 * Keeps a key, its bytes, and a checksum read from those bytes once, at construction.
 */
package com.zalrelia.core;

public final class DataBlock {
    public final String key;
    public final String checksum;
    public final byte[] bytes;

    public DataBlock(String key, byte[] bytes) {
        this.key = key;
        this.bytes = bytes;
        // The checksum is computed here only, so later changes to the shared array do not refresh
        // it.
        this.checksum = TuneReport.readCalCode(bytes);
    }
}
