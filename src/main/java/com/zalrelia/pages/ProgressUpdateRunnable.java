/*
 * Pushes one progress reading to a ProgressBar and to its text label.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressUpdateRunnable implements Runnable {
    public final ProgressBar bar;
    public final int progress;
    public final TextView label;
    public final String prefix;

    public ProgressUpdateRunnable(ProgressBar progressDialog, int progress, TextView statusLabel, String totalLabel) {
        this.bar = progressDialog;
        this.progress = progress;
        this.label = statusLabel;
        this.prefix = totalLabel;
    }

    @Override
    public final void run() {
        // The bar gets the raw value, and the label shows it divided by 10 with integer
        // truncation. For example, 457 sets the bar to 457 and the text to "<prefix>… 45%".
        int hundredths = this.progress;
        this.bar.setProgress(hundredths);
        int whole = hundredths / 10;
        String text = this.prefix + "… " + whole + "%";
        this.label.setText(text);
    }
}
