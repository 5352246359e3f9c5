/*
 * Reads the EWS state over a link passed in by the caller. If readIdent finds a DS2 DME, the
 * method only sets the shared flag and sends nothing over KWP. Otherwise it reads two status ids
 * through a logging, filtering transport, closes the session in every case, builds a report from
 * the answers or from the kept error, logs it, and posts it with the dialog to the UI thread.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

import app.tasks.FunctionDispatcher;
import app.tasks.UiTask;

import com.zalrelia.core.DmeFlashSession;
import com.zalrelia.core.KwpMode;
import com.zalrelia.core.Link;
import com.zalrelia.core.LoggingTransport;
import com.zalrelia.core.StatusReport;
import com.zalrelia.core.EwsStatus;
import com.zalrelia.core.showLicenseDialog;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The read-only EWS status over KWP (MS45): a DS2 DME found by readIdent sets the flag, so the
 * session's end shows the DS2 status instead; otherwise the EWS status (21 49) and lock (21 06)
 * are read through a link that lets only those reads through, and the report is shown.
 */
public final class Dl45Step implements p.l_2 {
    public final int kind;
    public final DiagnosticsPage page;
    public final q.j_2 ds2Found;
    public final KwpMode mode;
    public final AlertDialog dialog;

    public Dl45Step(DiagnosticsPage page, q.j_2 ds2Found, KwpMode mode, AlertDialog dialog, int kind) {
        this.kind = kind;
        this.page = page;
        this.ds2Found = ds2Found;
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final Object b(Object obj) {
        Link link = (Link) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
        DiagnosticsPage diag = this.page;
        // A true result marks a DS2 DME, and the flag leaves the DS2 status to the session's end.
        if (diag.readIdent(link)) {
            this.ds2Found.a = true;
            return kotlin.Unit.INSTANCE;
        }
        KwpMode kwpMode = this.mode;
        // A null mode is treated as KWP2000S.
        if (kwpMode == null) {
            kwpMode = KwpMode.KWP2000S;
        }
        if (kwpMode == KwpMode.BMW_FAST) {
            try {
                link.setMode(115200, false);
            } catch (IOException e) {
                // b cannot declare IOException, so the failure of setMode is rethrown unchecked.
                throw Dl45Step.<RuntimeException>sneakyThrow(e);
            }
        }
        DiagnosticsHandler log = new DiagnosticsHandler(diag, 3);
        // Every read passes through filteredLink, whose history later serves as the report's
        // evidence.
        LoggingTransport filteredLink = new LoggingTransport(link, new FunctionDispatcher(2, kwpMode), log);
        log.write("EWS status (read-only): asking the DME for its EWS status (21 49) and lock (21 06)");
        DmeFlashSession session = new DmeFlashSession(filteredLink, kwpMode, log);
        q.ObjectRef error = new q.ObjectRef();
        Integer status;
        Integer lock;
        try {
            // 73 is 0x49 and 6 is 0x06, the ids named in the log line above; the code below treats
            // null as no answer.
            status = showLicenseDialog.readStatus(session, log, error, 73);
            lock = showLicenseDialog.readStatus(session, log, error, 6);
        } finally {
            // Closing in finally ends the session even if a read throws.
            session.closeLink();
        }
        ArrayList evidence = filteredLink.history;
        StatusReport report;
        String source;
        // The report is built from the exception only when both reads are null and an error was
        // kept. A single answer still goes to fromAnswers, with the other value null.
        if (status == null && lock == null && error.element != null) {
            report = showLicenseDialog.fromException((Exception) error.element, evidence);
            source = "21 status read (no answer)";
        } else {
            report = showLicenseDialog.fromAnswers(lock, status, evidence);
            source = "21 status read (EWS status and lock)";
        }
        // The rebuilt report keeps the pairing, line and detail, and passes the evidence plus a
        // "Decided by:" line naming the path taken through e.q_2.T0.
        StatusReport result = new StatusReport((EwsStatus.Pairing) report.pairing, report.line, (String) report.detail,
                e.q_2.T0(report.evidence, "Decided by: ".concat(source)), source);
        showLicenseDialog.logReport(result, log);
        diag.activity.runOnUiThread(new UiTask(this.dialog, diag, result, 8));
        return kotlin.Unit.INSTANCE;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
