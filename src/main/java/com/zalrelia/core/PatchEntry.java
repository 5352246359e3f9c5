package com.zalrelia.core;

/**
 * A known program patch: the bytes that sit at {@code address} in the stock program, the bytes
 * the patch puts there, and where the patch keeps its settings in the calibration.
 */
public final class PatchEntry {

    /** Name shown to the user. */
    public final String name;

    /** Program address of the patched bytes. */
    public final int address;

    /** Stock program bytes at {@link #address}. */
    public final byte[] bytes;

    /** Bytes the patch writes at {@link #address}. */
    public final byte[] patched;

    /** Address of the patch's settings. */
    public final int settingsAddress;

    /** Length of the settings in bytes. */
    public final int settingsLength;

    /** What goes wrong when the patch is in but its settings are blank. */
    public final String blankWarning;

    /** Whether blank settings switch the patched feature on (true for the ignition cut). */
    public final boolean blankReadsOn;

    public PatchEntry(String name, int address, byte[] bytes, byte[] patched, int settingsAddress,
            int settingsLength, String blankWarning, boolean blankReadsOn) {
        this.name = name;
        this.address = address;
        this.bytes = bytes;
        this.patched = patched;
        this.settingsAddress = settingsAddress;
        this.settingsLength = settingsLength;
        this.blankWarning = blankWarning;
        this.blankReadsOn = blankReadsOn;
    }
}
