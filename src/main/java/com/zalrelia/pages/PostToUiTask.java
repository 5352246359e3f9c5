/*
 * When invoked, hands a FlashRunnable built from the captured dialog, tune, panel, holders and
 * flag to the panel's activity to run on the UI thread.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

public final class PostToUiTask implements selectedCategory.Action {
    public final FlashPanel screen;
    public final AlertDialog dialog;
    public final q.n_2 ref;
    public final q.n_2 ref2;
    public final q.j_2 flagHolder;
    public final com.zalrelia.core.Ms45Tune tune;
    public final boolean enabled;

    /**
     * The constructor takes its arguments in a different order from the fields, so callers must
     * follow this signature.
     */
    public PostToUiTask(AlertDialog alertDialog, com.zalrelia.core.Ms45Tune ms45Tune, FlashPanel screen, q.j_2 flagHolder, q.n_2 ref, q.n_2 ref2, boolean enabled) {
        this.screen = screen;
        this.dialog = alertDialog;
        this.ref = ref;
        this.ref2 = ref2;
        this.flagHolder = flagHolder;
        this.tune = ms45Tune;
        this.enabled = enabled;
    }

    @Override
    public final Object invoke() {
        // runOnUiThread runs the task at once when already on the UI thread and queues it
        // otherwise; either way invoke does not wait for it.
        this.screen.activity.runOnUiThread(new FlashRunnable(this.dialog, this.tune, this.screen, this.flagHolder, this.ref, this.ref2, this.enabled));
        return kotlin.Unit.INSTANCE;
    }
}
