/*
 * Runnable whose target is interpreted according to mode. Modes 0 to 2 treat it as a TextView and
 * set a fixed status text, with mode 1 using the BATTERY stage label. Any other mode treats it as
 * a TuningModulesPanel and asks for its toggle row to be scrolled into view.
 */
package com.zalrelia.pages;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.zalrelia.core.Ds2Flasher$Stage;

public final class PageTextRunnable implements Runnable {
    // Selects which of the merged bodies runs
    public final int mode;
    /**
     * The target is an Object so that one class can serve both target types. A mode that does not
     * match the target's type throws ClassCastException.
     */
    public final Object target;

    public PageTextRunnable(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                ((TextView) this.target).setText("Reading a backup first…");
                return;
            case 1:
                ((TextView) this.target).setText(Ds2Flasher$Stage.BATTERY.getLabel());
                return;
            case 2:
                ((TextView) this.target).setText("Reading a backup of the car's tune…");
                return;
            default:
                View view = ((TuningModulesPanel) this.target).toggleRow;
                // The Rect is in the row's own coordinates and covers its full width and height.
                // Passing false for immediate allows the scroll to be animated.
                view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), false);
                return;
        }
    }
}
