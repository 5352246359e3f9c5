/*
 * Maps an index to a position through ChecksumLocator.toBoundedIndex. Mode 0 keeps only results
 * inside a fixed address window and returns null otherwise; any other mode passes the result
 * through unchanged.
 */
package com.zalrelia.core;

public final class ModeFilter implements p.l_2 {
    public final int mode;
    public final Ms42TuneFile source;

    /**
     * The argument order differs from the field order: file becomes the source and i the mode.
     */
    public ModeFilter(Ms42TuneFile file, int i) {
        this.mode = i;
        this.source = file;
    }

    @Override
    public final Object b(Object obj) {
        int index = (Integer) obj;
        switch (this.mode) {
            case 0:
                Number boundedIndex = ChecksumLocator.toBoundedIndex(this.source, index);
                boolean inRange = false;
                if (boundedIndex != null) {
                    int address = boundedIndex.intValue();
                    // Only addresses from 0x48000 up to (not including) 0x50000
                    if (294912 <= address && address < 327680) {
                        inRange = true;
                    }
                }
                if (inRange) {
                    return boundedIndex;
                }
                return null;
            default:
                return ChecksumLocator.toBoundedIndex(this.source, index);
        }
    }
}
