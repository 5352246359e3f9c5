/*
 * Runnable that compares a captured value with a threshold to enable or show a target. Mode 0
 * enables a MapEditor only when the value is strictly greater than the threshold. Any other mode
 * shows a ClusterScreen only when the value exceeds the threshold and is also at least 560 scaled
 * by the screen's scaler.
 */
package com.zalrelia.pages;

import com.zalrelia.ui.ClusterScreen;

public final class ThresholdRunnable implements Runnable {
    public final int value;
    public final int threshold;
    // Selects which of the merged bodies runs
    public final int mode;
    public final Object target;

    public ThresholdRunnable(Object obj, int i, int i2, int i3) {
        this.mode = i3;
        this.target = obj;
        this.value = i;
        this.threshold = i2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // z starts false and is the fallback in both modes, so a value equal to the threshold
        // leaves the target disabled or hidden.
        boolean z = false;
        switch (this.mode) {
            case 0:
                MapEditor mapEditor = (MapEditor) this.target;
                int i = this.value;
                int i2 = this.threshold;
                if (i > i2) {
                    z = true;
                }
                mapEditor.setEnabled(z);
                return;
            default:
                ClusterScreen clusterScreen = (ClusterScreen) this.target;
                int currentHeight = this.value;
                // Both conditions must hold. For example, with threshold 400 and a height of 500,
                // the screen is hidden if scale(560) is 600 and shown if it is 480.
                clusterScreen.setVisible(currentHeight > this.threshold && currentHeight >= clusterScreen.scaler.scale(560) ? true : z);
                return;
        }
    }
}
