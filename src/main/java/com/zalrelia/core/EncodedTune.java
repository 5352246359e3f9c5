package com.zalrelia.core;

/** A tune described by one code character per entry of a LookupTable. */
public final class EncodedTune {
    public final String codes;

    public EncodedTune(String codes) {
        this.codes = codes;
    }
}
