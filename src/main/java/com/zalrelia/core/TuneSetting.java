package com.zalrelia.core;

public final class TuneSetting {
    /**
     * The TuneData2 these low and high integer bounds are attached to.
     */
    public final TuneData2 tune;
    public final int lowBound;
    public final int highBound;

    public TuneSetting(TuneData2 tune, int lowBound, int highBound) {
        this.tune = tune;
        this.lowBound = lowBound;
        this.highBound = highBound;
    }
}
