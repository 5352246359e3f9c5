/*
 * Pushes one progress value, a fraction of 0..1, to the ConnectTunePage's read bar and status
 * line.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

/** Shows read progress on the connect page. */
public final class ProgressUpdater implements Runnable {
    public final double fraction;
    public final String prefix;
    public final ConnectTunePage view;

    public ProgressUpdater(ConnectTunePage connectTunePage, double d, String str) {
        this.view = connectTunePage;
        this.fraction = d;
        this.prefix = str;
    }

    @Override
    public final void run() {
        ConnectTunePage connectTunePage = this.view;
        // Both views must already be assigned. A missing bar throws for "readBar" before anything
        // is shown; a missing status line throws for "readStatus" after the bar has been updated.
        ProgressBar progressBar = connectTunePage.readProgress;
        if (progressBar != null) {
            // The bar takes the fraction in thousandths, so 0.4567 becomes 456.
            progressBar.setProgress((int) (this.fraction * 1000));
            ViewFactory viewFactory = connectTunePage.ui;
            TextView textView = connectTunePage.readStatus;
            if (textView != null) {
                viewFactory.getClass();
                // The text shows whole percent, truncated: 0.4567 with prefix "Reading" gives
                // "Reading… 45%".
                ViewFactory.showStatus(textView, this.prefix + "… " + ((int) (this.fraction * 100)) + "%", Tone.BUSY);
                return;
            }
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readStatus");
            throw null;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readBar");
        throw null;
    }
}
