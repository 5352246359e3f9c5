package com.zalrelia.ui;

import com.zalrelia.core.TuneUtil;

/**
 * Callbacks of the cluster: kind 0 redraws the face when the smooth-mode level changes; kinds 1-3
 * label the boost dial in PSI, BAR and kPa, with vacuum below zero in inHg.
 */
public final class ClusterCallback implements functions.Callback {
    public final ClusterView view;
    public final int kind;

    public ClusterCallback(ClusterView view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        switch (kind) {
            case 0:
                // Effects are baked into the cached face, so it is rebuilt at the new level.
                view.needsLayout = true;
                view.invalidate();
                return kotlin.Unit.INSTANCE;
            case 1:
                return boostLabel(((Number) value).doubleValue(), 2.036, 0);
            case 2:
                return boostLabel(((Number) value).doubleValue(), 29.53, 1);
            default:
                return boostLabel(((Number) value).doubleValue(), 0.2953, 0);
        }
    }

    private static String boostLabel(double v, double vacScale, int decimals) {
        if (v < -1e-9) {
            return TuneUtil.formatFixedString(-v * vacScale, 0);
        }
        return TuneUtil.formatFixedString(v, decimals);
    }
}
