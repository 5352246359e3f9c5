/*
 * The status text is chosen by kind: 0 announces the software check and any other value the DME
 * identity check. As it touches TextViews, it must run on the UI thread.
 */
package com.zalrelia.pages;

import android.widget.TextView;

/**
 * Shows the current check step in the status line and clears the hint line.
 */
public final class StatusTextUpdater implements Runnable {

    /**
     * 0 shows the software check; any other value shows the identity check.
     */
    public final int kind;

    public final TextView statusView;

    public final TextView hintView;

    public StatusTextUpdater(TextView statusView, TextView hintView, int kind) {
        this.statusView = statusView;
        this.hintView = hintView;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                statusView.setText("Checking the DME's software");
                hintView.setText("");
                break;
            default:
                statusView.setText("Checking which DME this is…");
                hintView.setText("");
                break;
        }
    }
}
