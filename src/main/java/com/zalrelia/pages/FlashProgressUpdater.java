/*
 * Pushes one flash progress snapshot into the UI. It sets a status line from the stage label plus
 * an optional byte tally, a progress value in thousandths, and either a percent text or an
 * erase-wait text. While erasing, it also reschedules the countdown ticker one second later.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.tasks.TextHelper;

import com.zalrelia.core.Ds2Flasher$Stage;

public final class FlashProgressUpdater implements Runnable {
    public final boolean erasing;
    public final double fraction;
    public final ProgressBar progressBar;
    public final TextView statusView;
    public final Ds2Flasher$Stage stage;
    public final EraseCountdownTicker tick;
    public final int done;
    public final int total;
    public final TextView percentView;

    public FlashProgressUpdater(TextView statusView, Ds2Flasher$Stage stage, int done, int total, ProgressBar progressBar, double fraction, TextView percentView, boolean erasing, EraseCountdownTicker tick) {
        this.statusView = statusView;
        this.stage = stage;
        this.done = done;
        this.total = total;
        this.progressBar = progressBar;
        this.fraction = fraction;
        this.percentView = percentView;
        this.erasing = erasing;
        this.tick = tick;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The byte suffix is added only when done is above 0. With done 0 the status is just the
        // stage label.
        String str = this.stage.getLabel() + (this.done > 0 ? TextHelper.joinTwoIntsThreeStrings(this.total, this.done, "  (", " / ", " bytes)") : "");
        statusView.setText(str);
        // fraction is used as a 0..1 share. For example, 0.4567 gives progress 456 here and 45 in
        // the percent text below, since both int casts truncate.
        progressBar.setProgress((int) (this.fraction * 1000));
        String str2 = this.erasing ? new StringBuilder().append(0L).append(" s · erasing can take up to 2 minutes. Keep the key ON.").toString() : TextHelper.concatIntString((int) (this.fraction * 100), "%");
        percentView.setText(str2);
        if (this.erasing) {
            // Any pending post of the ticker is removed first, so repeated updates keep only one
            // tick queued instead of stacking them.
            percentView.removeCallbacks(this.tick);
            percentView.postDelayed(this.tick, 1000L);
        }
    }
}
