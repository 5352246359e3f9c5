/*
 * Shows a message as a long toast on the screen's activity when run; both kind branches do the
 * same.
 */
package com.zalrelia.pages;

import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final int kind;
    public final MainScreen screen;
    public final String message;

    public ToastRunnable(MainScreen mainScreen, String str, int i) {
        this.kind = i;
        this.screen = mainScreen;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(this.screen.activity, this.message, 1).show();
                return;
            default:
                Toast.makeText(this.screen.activity, this.message, 1).show();
                return;
        }
    }
}
