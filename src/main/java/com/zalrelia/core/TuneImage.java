package com.zalrelia.core;

/**
 * A tune file of a layout other than the default one, built on {@link TuneData2}. Subclasses map
 * addresses their own way and build copies of their own kind.
 */
public class TuneImage extends TuneData2 {

    public TuneImage(byte[] data, FlashProfile profile) {
        super(data, profile);
    }
}
