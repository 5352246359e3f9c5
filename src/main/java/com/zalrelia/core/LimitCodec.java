package com.zalrelia.core;

import functions.Callback;

/** Raw byte conversions of the performance limits: rpm bytes count in steps of 32, the cut-off speed byte in km/h. */
public final class LimitCodec implements Callback {
    public final int id;

    public LimitCodec(int i) {
        this.id = i;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.id) {
            case 25:
            case 27:
                return Double.valueOf(((Number) obj).intValue() * 32.0);
            case 26:
            case 28:
                return Integer.valueOf((int) Math.round(((Number) obj).doubleValue() / 32.0));
            default:
                return Double.valueOf(((Number) obj).intValue());
        }
    }
}
