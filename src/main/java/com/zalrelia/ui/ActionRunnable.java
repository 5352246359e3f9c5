/*
 * Runs one of three UI actions on target, chosen by kind. The target is cast to the type that kind
 * expects, so kind and target must be paired to match when the runnable is built.
 */
package com.zalrelia.ui;

import android.widget.ScrollView;

public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ActionRunnable(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                LogGraphView logGraphView = (LogGraphView) this.target;
                // Only a PENDING or NEAR_CURSOR touch switches to CURSOR mode. The switch gives
                // haptic feedback and moves the cursor to the time under the original pointer-down
                // x.
                if (logGraphView.mode == LogGraphView$Mode.PENDING || logGraphView.mode == LogGraphView$Mode.NEAR_CURSOR) {
                    logGraphView.mode = LogGraphView$Mode.CURSOR;
                    logGraphView.performHapticFeedback(0);
                    logGraphView.moveCursor(logGraphView.xToTime(logGraphView.pointerDownX), true);
                    return;
                }
                return;
            case 1:
                ClusterScreen clusterScreen = (ClusterScreen) this.target;
                if (!clusterScreen.dialog.isShowing() || !clusterScreen.pending.isEmpty()) {
                    return;
                }
                clusterScreen.dismiss();
                return;
            default:
                ((ScrollView) this.target).requestLayout();
                return;
        }
    }
}
