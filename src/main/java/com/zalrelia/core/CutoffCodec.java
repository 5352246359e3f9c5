package com.zalrelia.core;

import functions.Callback;

/** Launch cut-off speed in km/h to its raw byte (one km/h per count). */
public final class CutoffCodec implements Callback {
    public final int id;

    public CutoffCodec(int i) {
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj) {
        return Integer.valueOf((int) Math.round(((Number) obj).doubleValue()));
    }
}
