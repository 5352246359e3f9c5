package com.zalrelia.pages;

import android.app.AlertDialog;

import com.zalrelia.core.DmeProtocol;
import com.zalrelia.core.FlaggedMessage;

/**
 * Runs an EWS sync or reset step on the identified DME, then closes the progress dialog and shows
 * the step's answer.
 */
public final class DmeEwsResult implements p.l_2 {
    public final AlertDialog progress;
    public final DiagnosticsPage page;
    public final String what;
    public final p.l_2 step;

    public DmeEwsResult(AlertDialog progress, DiagnosticsPage page, String what, p.l_2 step) {
        this.progress = progress;
        this.page = page;
        this.what = what;
        this.step = step;
    }

    @Override
    public final Object b(Object obj) {
        DmeProtocol protocol = (DmeProtocol) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(protocol, "diag");
        FlaggedMessage result = (FlaggedMessage) this.step.b(protocol);
        this.page.activity.runOnUiThread(new UiUpdateTask(this.progress, this.page, result, this.what, 3));
        return kotlin.Unit.INSTANCE;
    }
}
