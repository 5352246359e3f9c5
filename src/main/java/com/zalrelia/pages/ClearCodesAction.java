/*
 * Holds either a clear-codes confirmation or a code read, fixed by which constructor built it, and
 * runs that step from a(), invoke() or call(), which all share one switch. Mode 0 with a non-null
 * code shows a confirmation dialog whose Clear button hands every captured value to
 * DialogActionListener. With a null code it first asks refuseIfOtherDme, then gives the button a
 * DialogButtonHandler of kind 2 or kind 1, depending on ReadReports.activeKey. Mode 1 passes all
 * the fields to DiagnosticsPage.runReadCodes. Both modes return kotlin.Unit.INSTANCE.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;

public final class ClearCodesAction implements p.ResultAction, p.a_2 {
    // 0 confirms clearing the codes, 1 reads them
    public final int mode;
    public final String code;
    public final DiagnosticsPage page;
    public final AlertDialog dialog;
    public final TextView statusView;
    public final LinearLayout container;
    public final boolean confirmed;

    /**
     * Sets mode 0. It takes the same parameter types as the mode 1 constructor, and only the order
     * of the String and the DiagnosticsPage tells the two apart.
     */
    public ClearCodesAction(String str, DiagnosticsPage diagnosticsPage, AlertDialog alertDialog, TextView textView, LinearLayout linearLayout, boolean z) {
        this.mode = 0;
        this.code = str;
        this.page = diagnosticsPage;
        this.dialog = alertDialog;
        this.statusView = textView;
        this.container = linearLayout;
        this.confirmed = z;
    }

    /** DialogActionTask kind 1 runs the read as a p.a_2. */
    @Override
    public final Object a() {
        return call();
    }

    @Override
    public final Object invoke() {
        // Delegates like a(), so every interface entry point reaches the same mode switch.
        return call();
    }

    @Override
    public final Object call() {
        switch (this.mode) {
            case 0:
                String str = this.code;
                DiagnosticsPage diagnosticsPage = this.page;
                AlertDialog alertDialog = this.dialog;
                TextView textView = this.statusView;
                LinearLayout linearLayout = this.container;
                boolean z = this.confirmed;
                // Only the null-code path checks refuseIfOtherDme. A non-null code goes straight
                // to the confirmation that uses DialogActionListener.
                if (str != null) {
                    new AlertDialog.Builder(diagnosticsPage.activity).setTitle("Clear all codes?").setMessage("Key ON, engine OFF. If a fault is still there it will come back.").setPositiveButton("Clear codes", new DialogActionListener(diagnosticsPage, str, alertDialog, textView, linearLayout, z)).setNegativeButton("Cancel", null).show();
                } else {
                    MainActivity mainActivity = diagnosticsPage.activity;
                    if (!diagnosticsPage.refuseIfOtherDme("Clear codes")) {
                        // A set activeKey, which DmeConnectCallback fills with the MS45 identity,
                        // needs beta access. Without it a message is shown and no dialog is built.
                        if (ReadReports.activeKey != null) {
                            if (!mainActivity.hasBetaAccess()) {
                                mainActivity.showMessage("Clear codes (MS45)", "🧪 Clearing MS45 codes is in testing, so it's turned off for now. Reading codes works. Nothing was sent.");
                            } else {
                                // Handler kind 2 serves the active-key case and kind 1 serves the
                                // case with no key. Either one receives the outer dialog and the
                                // page.
                                new AlertDialog.Builder(mainActivity).setTitle("Clear all codes?").setMessage("Key ON, engine OFF. If a fault is still there it will come back.").setPositiveButton("Clear codes", new DialogButtonHandler(2, alertDialog, diagnosticsPage)).setNegativeButton("Cancel", null).show();
                            }
                        } else {
                            new AlertDialog.Builder(mainActivity).setTitle("Clear all codes?").setMessage("Key ON, engine OFF. If a fault is still there it will come back.").setPositiveButton("Clear codes", new DialogButtonHandler(1, alertDialog, diagnosticsPage)).setNegativeButton("Cancel", null).show();
                        }
                    }
                }
                // Mode 0 only shows a dialog. The clear itself runs later, when Clear codes is
                // pressed.
                return kotlin.Unit.INSTANCE;
            default:
                DiagnosticsPage.runReadCodes(this.page, this.code, this.dialog, this.statusView, this.container, this.confirmed);
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Sets mode 1, with the page first. This argument order selects the read path in call().
     */
    public ClearCodesAction(DiagnosticsPage diagnosticsPage, String str, AlertDialog alertDialog, TextView textView, LinearLayout linearLayout, boolean z) {
        this.mode = 1;
        this.page = diagnosticsPage;
        this.code = str;
        this.dialog = alertDialog;
        this.statusView = textView;
        this.container = linearLayout;
        this.confirmed = z;
    }
}
