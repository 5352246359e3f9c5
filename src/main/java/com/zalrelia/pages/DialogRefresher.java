/*
 * Keeps an open dialog up to date. Each run redraws the dyno panel views through
 * DynoPullPanel.render, then reposts itself on $linesHost one second later.
 */
package com.zalrelia.pages;

import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.ui.TextFitLinearLayout;

public final class DialogRefresher implements Runnable {
    public final Dialog $dialog;
    public final LinearLayout $linesHost;
    public final TextFitLinearLayout $metaBox;
    public final DynoPullPanel $pull;
    public final LinearLayout $rowsHost;
    public final TextView $peakView;
    public final TextView $staleView;
    public final q.n_2 $tracked;

    public DialogRefresher(Dialog dialog, LinearLayout linearLayout, TextFitLinearLayout textFitLinearLayout, DynoPullPanel dynoPullPanel, LinearLayout linearLayout2, TextView textView, TextView textView2, q.n_2 tracked) {
        this.$dialog = dialog;
        this.$linesHost = linearLayout;
        this.$metaBox = textFitLinearLayout;
        this.$pull = dynoPullPanel;
        this.$rowsHost = linearLayout2;
        this.$peakView = textView;
        this.$staleView = textView2;
        this.$tracked = tracked;
    }

    @Override
    public final void run() {
        // Once the dialog is no longer showing, the run neither renders nor reposts, which ends
        // the one-second chain. Something must post it once to start the chain.
        if (this.$dialog.isShowing()) {
            DynoPullPanel.render(this.$metaBox, this.$pull, this.$rowsHost, this.$peakView, this.$staleView, this.$tracked);
            this.$linesHost.postDelayed(this, 1000L);
        }
    }
}
