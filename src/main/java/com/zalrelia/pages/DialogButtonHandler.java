/*
 * Dialog button listener for the diagnostics page; kind selects the action. Kind 0 hands the
 * pending dialog to identifyThenRun for an EWS reset. Kind 1 clears codes unless refuseIfOtherDme
 * objects. Any other kind launches a combined task through the activity. Kinds 1 and above dismiss
 * the pending dialog themselves when one was given.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import com.zalrelia.core.ResultMapper;

public final class DialogButtonHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final AlertDialog pendingDialog;
    public final DiagnosticsPage page;

    public DialogButtonHandler(int kind, AlertDialog pendingDialog, DiagnosticsPage page) {
        this.kind = kind;
        this.pendingDialog = pendingDialog;
        this.page = page;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                {
                    ResultMapper mapper = new ResultMapper(17);
                    DiagnosticsPage.identifyThenRun(this.pendingDialog, this.page, "EWS reset", mapper);
                    return;
                }
            case 1:
                {
                    AlertDialog pending = this.pendingDialog;
                    // pendingDialog may be null, so it is checked before dismissing.
                    if (pending != null) {
                        pending.dismiss();
                    }
                    DiagnosticsPage diagPage = this.page;
                    // The job starts only when refuseIfOtherDme returns false. It is started with
                    // handler kinds 8 and 9 around the not-available result for the same action
                    // name.
                    if (!diagPage.refuseIfOtherDme("Clear codes")) {
                        diagPage.runJob(new DiagnosticsHandler(diagPage, 8), DiagnosticsPage.notAvailable("Clear codes"),
                                new DiagnosticsHandler(diagPage, 9));
                    }
                    return;
                }
            default:
                {
                    AlertDialog pending = this.pendingDialog;
                    if (pending != null) {
                        pending.dismiss();
                    }
                    DiagnosticsPage diagPage = this.page;
                    DiagnosticsHandler handler = new DiagnosticsHandler(diagPage, 14);
                    Ms45DtcTask dtcTask = new Ms45DtcTask(diagPage, 2);
                    DiagnosticsHandler fallback = new DiagnosticsHandler(diagPage, 0);
                    // The task bundles handler kind 14, a DTC task of kind 2 and handler kind 0.
                    // It is started through the activity's launchJob rather than runJob.
                    diagPage.activity.launchJob(new DialogActionTask(diagPage, handler, dtcTask, fallback, 1));
                    return;
                }
        }
    }
}
