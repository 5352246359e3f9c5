package com.zalrelia.core;

/**
 * What a finished flash reports: the bytes written, in how many writes, how many bytes read back
 * equal to what was written, and the DME's own check of the result (null when it gave none).
 */
public final class FlashResult {
    public final int bytesWritten;
    public final int writeCount;
    public final int readBackEqual;
    public final String dmeCheck;

    public FlashResult(int bytesWritten, int writeCount, int readBackEqual, String dmeCheck) {
        this.bytesWritten = bytesWritten;
        this.writeCount = writeCount;
        this.readBackEqual = readBackEqual;
        this.dmeCheck = dmeCheck;
    }

    @Override
    public String toString() {
        return "FlashResult(bytesWritten=" + bytesWritten + ", writeCount=" + writeCount
                + ", readBackEqual=" + readBackEqual + ", dmeCheck=" + dmeCheck + ")";
    }
}
