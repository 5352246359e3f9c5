package com.zalrelia.ui;

/** Colour of a small-dial scale position: red from hot up, orange from warn up, normal below. */
public final class LevelSelector implements functions.Callback {
    public final double warn;
    public final ClusterView view;
    public final double hot;

    public LevelSelector(double warn, ClusterView view, double hot) {
        this.warn = warn;
        this.view = view;
        this.hot = hot;
    }

    @Override
    public Object invoke(Object value) {
        double v = ((Number) value).doubleValue();
        if (v >= hot) {
            return view.colorRed;
        }
        if (v >= warn) {
            return view.colorOrange;
        }
        return view.colorNormal;
    }
}
