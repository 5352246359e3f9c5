/*
 * Background callback for the diagnostics page. It reads fault memory over a Link for a job, then
 * posts a DtcClearRunnable to the UI thread carrying the fault list, its completion flag, the
 * findings dialog, the status label, the container and the details setting.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.Payload;
import com.zalrelia.core.Link;

import java.util.List;

public final class LinkJobCallback implements p.p_2 {

    public final DiagnosticsPage host;
    public final AlertDialog dialog;
    public final TextView statusLabel;
    public final LinearLayout container;
    public final boolean showDetails;

    public LinkJobCallback(DiagnosticsPage diagnosticsPage, AlertDialog alertDialog, TextView textView, LinearLayout linearLayout, boolean z) {
        this.host = diagnosticsPage;
        this.dialog = alertDialog;
        this.statusLabel = textView;
        this.container = linearLayout;
        this.showDetails = z;
    }

    @Override
    public final Object c(Object obj, Object obj2) {
        Link link = (Link) obj;
        Payload job = (Payload) obj2;
        AlertDialog findings = dialog;
        // The dialog must exist by the time this runs; if it is null, an exception is thrown here
        // before any read starts.
        kotlin.jvm.internal.Intrinsics.checkNotNull(findings);
        DiagnosticsPage page = this.host;
        // Field a holds the list of faults, and field b holds a Boolean passed on as complete.
        d.b_2 result = page.readFaultMemory(link, job);
        List faults = (List) result.a;
        boolean complete = (Boolean) result.b;
        page.activity.runOnUiThread(new DtcClearRunnable(page, findings, statusLabel, container, faults, showDetails, job, complete, 0));
        return kotlin.Unit.INSTANCE;
    }
}
