/*
 * Click listener for the diagnostics page's EWS actions. One variant starts an EWS sync job; the
 * other asks for confirmation before resetting the start value.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;

import com.zalrelia.core.ResultMapper;

public final class EwsClickListener implements View.OnClickListener {
    public final int variant;
    public final AlertDialog dialog;
    public final DiagnosticsPage page;

    /**
     * Argument order selects the variant. Dialog first builds variant 0, the sync action; page
     * first, in the constructor below, builds variant 1, the reset prompt.
     */
    public EwsClickListener(AlertDialog alertDialog, DiagnosticsPage diagnosticsPage) {
        this.variant = 0;
        this.dialog = alertDialog;
        this.page = diagnosticsPage;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                ResultMapper mapper = new ResultMapper(15);
                DiagnosticsPage.identifyThenRun(this.dialog, this.page, "EWS sync", mapper);
                return;
            default:
                DiagnosticsPage page = this.page;
                AlertDialog dialog2 = this.dialog;
                // Only the Reset button continues, through DialogButtonHandler with mode 0. Cancel
                // has no listener and just closes the prompt.
                new AlertDialog.Builder(page.activity).setTitle("Reset the start value?").setMessage("The DME forgets the EWS code it has and takes the one from this car's EWS box. Only do this on the car the DME is staying in.").setPositiveButton("Reset", new DialogButtonHandler(0, dialog2, page)).setNegativeButton("Cancel", null).show();
                return;
        }
    }

    public EwsClickListener(DiagnosticsPage diagnosticsPage, AlertDialog alertDialog) {
        this.variant = 1;
        this.page = diagnosticsPage;
        this.dialog = alertDialog;
    }
}
