/*
 * Runnable that redraws the diagnostic code list through DiagnosticsPage.showCodeList, using the
 * dialog, status view, list layout, codes and flags captured at construction. The payload is typed
 * Object because its meaning depends on mode. Mode 0 treats it as a Payload and passes on its
 * store's readOnlyName. Any other mode treats it as the after-clear String. Only the non-zero mode
 * then writes a result message to the status view, chosen by whether the code list is empty.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import java.util.List;

import app.tasks.Payload;
import app.tasks.TextHelper;

public final class DtcClearRunnable implements Runnable {
    public final AlertDialog dialog;
    public final TextView status;
    public final LinearLayout layout;
    public final List codes;
    public final DiagnosticsPage presenter;
    public final boolean fresh;
    /**
     * This holds a Payload in mode 0 and a String otherwise. A value of the other type throws
     * ClassCastException when the runnable runs.
     */
    public final Object payload;
    public final boolean retry;
    // Selects which of the merged bodies runs
    public final int mode;

    public DtcClearRunnable(DiagnosticsPage diagnosticsPage, AlertDialog alertDialog, TextView statusText, LinearLayout list, List currentCodes, boolean freshRead, Object payload, boolean showAllClear, int i) {
        this.mode = i;
        this.presenter = diagnosticsPage;
        this.dialog = alertDialog;
        this.status = statusText;
        this.layout = list;
        this.codes = currentCodes;
        this.fresh = freshRead;
        this.payload = payload;
        this.retry = showAllClear;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                Payload pipeline = (Payload) this.payload;
                // The payload must be a Payload here. Its store's readOnlyName goes where the other
                // mode passes its after-clear text.
                this.presenter.showCodeList(this.dialog, this.status, this.layout, this.codes, this.fresh, pipeline.store.readOnlyName, this.retry);
                return;
            default:
                // A null payload casts to String without error and is passed on as null.
                String afterClear = (String) this.payload;
                boolean showAllClear = this.retry;
                DiagnosticsPage diagnosticsPage = this.presenter;
                AlertDialog alertDialog = this.dialog;
                TextView statusText = this.status;
                LinearLayout list = this.layout;
                List codesNow = this.codes;
                diagnosticsPage.showCodeList(alertDialog, statusText, list, codesNow, this.fresh, afterClear, showAllClear);
                ViewFactory viewFactory = diagnosticsPage.viewFactory;
                // The list is inspected after showCodeList returns. An empty list gives the
                // success message, and anything else gives the warning.
                if (codesNow.isEmpty()) {
                    // getClass() forces a null check on viewFactory, while showStatus itself is
                    // called statically.
                    viewFactory.getClass();
                    ViewFactory.showStatus(statusText, "✔ Codes cleared. No codes now.", Tone.OK);
                    return;
                } else {
                    viewFactory.getClass();
                    // The count of codes still present, codesNow.size(), is placed between the two
                    // fixed text pieces and shown with Tone.WARN.
                    ViewFactory.showStatus(statusText, TextHelper.appendIntAndString("Codes cleared, but ", codesNow.size(), " came straight back: that fault is still there."), Tone.WARN);
                    return;
                }
        }
    }
}
