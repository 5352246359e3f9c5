package com.zalrelia.core;

/**
 * One step of a DME read plan: {@code len} bytes read from DME address {@code dmeAddr} and stored
 * in the file at {@code fileStart}, shown to the user as {@code label}.
 */
public final class ReadSpan {

    /** Progress text shown while this span is read. */
    public final String label;

    /** DME address of the first byte. */
    public final int dmeAddr;

    /** File offset the first byte is stored at. */
    public final int fileStart;

    /** Number of bytes. */
    public final int len;

    /** Set on calibration and program spans; only these may be read at the fast transfer rate. */
    public final boolean lockCheck;

    /** Same as {@link #dmeAddr}. */
    public final int address;

    /** Same as {@link #fileStart}. */
    public final int fileOffset;

    /** Same as {@link #len}. */
    public final int length;

    public ReadSpan(String label, int dmeAddr, int fileStart, int len, boolean lockCheck) {
        this.label = label;
        this.dmeAddr = dmeAddr;
        this.fileStart = fileStart;
        this.len = len;
        this.lockCheck = lockCheck;
        this.address = dmeAddr;
        this.fileOffset = fileStart;
        this.length = len;
    }

    /** A span without the lock check. */
    public ReadSpan(int dmeAddr, int fileStart, int len, String label) {
        this(label, dmeAddr, fileStart, len, false);
    }
}
