/*
 * Holds the flash settings, the progress dialog's views and the stage list until a Link arrives
 * through b. It then passes all of them, with that link, to FlashPage.runFlash and returns
 * kotlin.Unit.INSTANCE.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.core.Ds2Flasher$Mode;
import com.zalrelia.core.Ds2Flasher$Stage;
import com.zalrelia.core.Link;
import com.zalrelia.core.TuneData2;

public final class FlashStepCallback implements p.l_2 {
    public final FlashPage owner;
    public final TuneData2 read;
    public final boolean dryRun;
    public final boolean verify;
    public final Ds2Flasher$Mode mode;
    public final AlertDialog dialog;
    public final TextView statusView;
    public final TextView detailView;
    public final ProgressBar progress;
    /**
     * The array is stored as the same reference it was given, not a copy, and is forwarded
     * unchanged on each call to b.
     */
    public final Ds2Flasher$Stage[] stages;

    public FlashStepCallback(FlashPage flashPage, TuneData2 read, boolean dryRun, boolean verify, Ds2Flasher$Mode mode, AlertDialog alertDialog, TextView statusView, TextView detailView, ProgressBar progressBar, Ds2Flasher$Stage[] stages) {
        this.owner = flashPage;
        this.read = read;
        this.dryRun = dryRun;
        this.verify = verify;
        this.mode = mode;
        this.dialog = alertDialog;
        this.statusView = statusView;
        this.detailView = detailView;
        this.progress = progressBar;
        this.stages = stages;
    }

    @Override
    public final Object b(Object value) {
        Ds2Flasher$Stage[] stages = this.stages;
        // The value must be a Link. Any other non-null type throws ClassCastException before
        // runFlash is reached.
        Link link = (Link) value;
        FlashPage.runFlash(this.owner, this.read, this.dryRun, this.verify, this.mode, this.dialog, this.statusView, this.detailView, this.progress, stages, link);
        return kotlin.Unit.INSTANCE;
    }
}
