/*
 * Countdown that posts itself again: each run lowers the shared counter, shows the seconds left,
 * and posts itself on the owner's main handler one second later.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.Button;

/**
 * Counts down once a second while the key is off, then asks for the key back on and enables the button.
 */
public final class KeyCountdownRunnable implements Runnable {
    public final AlertDialog dlg;
    public final q.m_2 off;
    public final String message;
    public final Ms41FlashPages owner;
    public final Button btn;

    public KeyCountdownRunnable(AlertDialog dlg, q.m_2 off, String message, Ms41FlashPages owner, Button btn) {
        this.dlg = dlg;
        this.off = off;
        this.message = message;
        this.owner = owner;
        this.btn = btn;
    }

    @Override
    public final void run() {
        // Once the dialog is closed, the chain stops without touching the counter or the button.
        if (!this.dlg.isShowing()) {
            return;
        }
        // The counter is lowered before the test, so a counter of 3 shows 2, then 1, then the
        // final prompt, and that last run shows no number.
        int n = this.off.a - 1;
        this.off.a = n;
        if (n > 0) {
            this.dlg.setMessage(this.message + "\n\n" + "Turn the key OFF now." + "\n\n" + n);
            this.owner.mainHandler.postDelayed(this, 1000L);
            return;
        }
        this.dlg.setMessage(this.message + "\n\n" + "Now turn the key back ON (position 2), engine off. Then tap \"Key is back on\".");
        this.btn.setEnabled(true);
    }
}
