package com.zalrelia.ui;

import android.view.View;

import com.zalrelia.core.EnginePoint;

/** Callback bound to a view: kind 0 returns a point's torque in the view's
 *  unit, any other kind passes a perf value to the web view. */
public final class ViewPerfCallback implements p.l_2 {
    public final int kind;
    public final View view;

    public ViewPerfCallback(View view, int kind) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public Object b(Object arg) {
        switch (kind) {
            case 0: {
                final Reading r = (Reading) view;
                EnginePoint pt = (EnginePoint) arg;
                final double tq = pt.tq;
                // lb-ft to Nm unless the view shows lb-ft
                return !r.lbft ? tq / 0.737562 : tq;
            }
            default: {
                final PerfWebView web = (PerfWebView) view;
                // For any kind other than 0, arg must be an Integer and view a PerfWebView. For
                // kind 0, view must be a TorqueView.
                int perf = (Integer) arg;
                // A value that arrives before the page is ready is dropped, not queued.
                if (web.ready) {
                    web.evaluateJavascript("VW.setPerf(" + perf + ")", null);
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
