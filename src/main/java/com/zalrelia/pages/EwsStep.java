/*
 * Runs one stage of the EWS flow per call of a(), chosen by step. Step 0 hands a new step-1
 * instance to the activity's runWhenReady and does nothing else. Step 1 and every other value each
 * set MainActivity.busy, show a dialog that can't be cancelled, and start MainActivity.runSession
 * with a status callback, a task and a follow-up object.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

import app.tasks.MultiLambda;
import app.tasks.ActionRunnable3;

import com.zalrelia.MainActivity;
import com.zalrelia.core.KwpMode;

/** Steps of the EWS flow. step=0 runs step 1 once the activity is ready,
 *  step=1 reads the EWS status (read-only), any other step runs the
 *  MS45 EWS sync. */
public final class EwsStep implements p.a_2 {
    public final int step;
    public final DiagnosticsPage page;
    public final KwpMode mode;

    public EwsStep(DiagnosticsPage page, KwpMode mode, int step) {
        this.step = step;
        this.page = page;
        this.mode = mode;
    }

    @Override
    public final Object a() {
        // Each case copies page and mode into locals and returns kotlin.Unit.INSTANCE, so every
        // path gives the same result to the caller.
        switch (this.step) {
            case 0:
                DiagnosticsPage diag = this.page;
                KwpMode mode = this.mode;
                diag.activity.runWhenReady(new EwsStep(diag, mode, 1));
                return kotlin.Unit.INSTANCE;
            case 1:
                DiagnosticsPage diag2 = this.page;
                KwpMode mode2 = this.mode;
                // Step 1 asks the activity's isBusy2(), while the sync branch reads the static
                // MainActivity.busy flag directly; both show the busy toast and return without
                // starting a session.
                if (diag2.activity.isBusy2()) {
                    diag2.activity.showBusyToast();
                    return kotlin.Unit.INSTANCE;
                }
                // The flag is set before the dialog opens, so a second tap in the meantime is
                // turned away by the check above.
                MainActivity.busy = true;
                AlertDialog dialogHolder = new AlertDialog.Builder(diag2.activity).setTitle("EWS status").setMessage("Reading the DME… (read-only)").setCancelable(false).show();
                // This one q.j_2 instance is handed to both the ActionRunnable3 and the Dl45Step,
                // so both hold the same object.
                q.j_2 shutdownRequested = new q.j_2();
                // The same dialog goes to the callback, the runnable and the step.
                // EwsStatusCallback gets 2 here and 3 in the sync branch.
                MainActivity.runSession(diag2.activity, new EwsStatusCallback(2, dialogHolder, diag2), new ActionRunnable3(diag2, shutdownRequested, dialogHolder, 3), new Dl45Step(diag2, shutdownRequested, mode2, dialogHolder, 0), 2);
                return kotlin.Unit.INSTANCE;
            default:
                DiagnosticsPage diag3 = this.page;
                KwpMode mode3 = this.mode;
                if (MainActivity.busy) {
                    diag3.activity.showBusyToast();
                    return kotlin.Unit.INSTANCE;
                }
                MainActivity.busy = true;
                AlertDialog dialogHolder2 = new AlertDialog.Builder(diag3.activity).setTitle("EWS sync (MS45)").setMessage("Talking to the DME…").setCancelable(false).show();
                // Unlike step 1, no shared q.j_2 instance is made. Ms45DtcTask gets only the page,
                // and MultiLambda gets the page, the mode and the dialog.
                MainActivity.runSession(diag3.activity, new EwsStatusCallback(3, dialogHolder2, diag3), new Ms45DtcTask(diag3, 1), new MultiLambda(diag3, mode3, dialogHolder2, 7), 2);
                return kotlin.Unit.INSTANCE;
        }
    }
}
