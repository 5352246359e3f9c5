/*
 * Either scrolls a ScrollView to a vertical offset, or shows a FileChooser's dialog if its load
 * counter still matches a given value. The constructor's argument order sets the kind.
 */
package com.zalrelia.pages;

import android.app.Dialog;
import android.widget.ScrollView;

import com.zalrelia.ui.FileChooser;

public final class ScrollOrHideTask implements Runnable {
    public final int kind;
    public final int value;
    public final Object target;

    /**
     * Here value is the load counter that run() compares with the chooser's current loadCounter.
     */
    public ScrollOrHideTask(int value, FileChooser target) {
        kind = 1;
        this.value = value;
        this.target = target;
    }

    public ScrollOrHideTask(ScrollView target, int value) {
        kind = 0;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
            // Kind 0 scrolls to x 0 and y equal to value.
            case 0:
                ((ScrollView) this.target).scrollTo(0, value);
                return;
            default:
                {
                    FileChooser fileChooser = (FileChooser) this.target;
                    int loadCounter = fileChooser.loadCounter;
                    // Only show the dialog if no newer load has started in the meantime.
                    if (value == loadCounter) {
                        Dialog dialog = fileChooser.dialog;
                        // Skipping a dialog that is already showing avoids showing it a second
                        // time.
                        if (!dialog.isShowing()) {
                            fileChooser.showDialog();
                        }
                    }
                    return;
                }
        }
    }
}
