package com.zalrelia.core;

/** A channel bound to its value converter, which takes a value and a string and gives the converted number. */
public final class ChannelBinding {
    public final p.Function2 converter;

    public ChannelBinding(p.Function2 converter) {
        this.converter = converter;
    }
}
