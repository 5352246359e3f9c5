/*
 * Maps a Double reading to one of three colours held by the ClusterView in lowCutoff: colorNormal
 * below palette, colorOrange from palette up to highCutoff, and colorRed at or above highCutoff.
 */
package com.zalrelia.ui;

import p.l_2;

public final class ByteEdit implements l_2 {
    public final double highCutoff;
    public final ClusterView lowCutoff;
    public final double palette;

    public ByteEdit(double d, ClusterView clusterView, double d2) {
        this.palette = d;
        this.lowCutoff = clusterView;
        this.highCutoff = d2;
    }

    @Override // p.l_2
    public final Object b(Object obj) {
        double doubleValue = (Double) obj;
        double d = this.palette;
        ClusterView clusterView = this.lowCutoff;
        if (doubleValue < d) {
            return Integer.valueOf(clusterView.colorNormal);
        }
        // With palette 80 and highCutoff 100, a reading of 79 gives colorNormal, 80 or 99 gives
        // colorOrange, and 100 gives colorRed; NaN fails both tests and gives colorRed.
        return doubleValue < this.highCutoff ? Integer.valueOf(clusterView.colorOrange) : Integer.valueOf(clusterView.colorRed);
    }
}
