package com.zalrelia.core;

/**
 * A tune file of a layout other than the default one, built on {@link TuneData2}. Subclasses map
 * addresses their own way and build copies of their own kind.
 */
public class TuneImage extends TuneData2 {

    /** The image bytes; the same array as {@code bytes}, so edits show in both. */
    public final byte[] data;

    /** The bytes as opened (same array as {@code original}). */
    public final byte[] originalBytes;

    /** The 12-character software id at 64 bytes into the tune, e.g. "ca0110C6.DAT". */
    public final String calibrationId;

    public TuneImage(byte[] data, FlashProfile profile) {
        super(data, profile);
        this.data = this.bytes;
        this.originalBytes = this.original;
        this.calibrationId = this.header;
    }

    /** Array index of an image address, or null outside the array. */
    public final Integer toOffset(int address) {
        return toFileOffset(address);
    }

}
