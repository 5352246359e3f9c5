/*
 * Refreshes an erase dialog's status line once per second with the seconds elapsed since a shared
 * start time. It reposts itself on the status view until the dialog is no longer showing or the
 * start time is not positive.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicLong;

public final class EraseCountdownTicker implements Runnable {
    public final AtomicLong startedAt;

    public final AlertDialog dialog;

    public final TextView status;

    public EraseCountdownTicker(AtomicLong atomicLong, AlertDialog alertDialog, TextView textView) {
        this.startedAt = atomicLong;
        this.dialog = alertDialog;
        this.status = textView;
    }

    @Override
    public final void run() {
        long began = this.startedAt.get();
        // A start of zero or less, or a hidden dialog, ends the loop because nothing reposts.
        // Example: 65,400 ms elapsed shows "65 s", since integer division drops the remainder.
        if (began > 0 && this.dialog.isShowing()) {
            long elapsed = (System.currentTimeMillis() - began) / 1000;
            this.status.setText(elapsed + " s · erasing can take up to 2 minutes. Keep the key ON.");
            this.status.postDelayed(this, 1000);
        }
    }
}
