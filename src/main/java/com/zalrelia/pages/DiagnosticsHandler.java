/*
 * Acts as the result callback for diagnostics page jobs, with a mode fixed at construction
 * choosing the branch of invoke that runs. Branches clear fault memory on a session and then post
 * a PageAction, read an asset into a string, forward a line to the activity log, decide whether
 * fault codes may be read for a unit type, or route an exception to an ErrorReporter. Each branch
 * casts its argument to its own expected type, so a handler must only receive results that match
 * its mode.
 */
package com.zalrelia.pages;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DmeFlashSession;
import com.zalrelia.core.DmeSession2;
import com.zalrelia.core.DmeProtocol;
import com.zalrelia.core.StatusLive$Kind;

/**
 * Result callbacks of {@code DiagnosticsPage}; the mode selects which handler runs.
 */
public final class DiagnosticsHandler implements p.Function1 {
    /**
     * Modes 0 to 13 select the named branches, and every other value falls through to the
     * exception-reporting default.
     */
    public final int mode;
    public final DiagnosticsPage presenter;
    public DiagnosticsHandler(DiagnosticsPage presenter, int mode) {
        this.mode = mode; this.presenter = presenter;
    }

    /**
     * logLine, addLine, add, write and append all forward to invoke and discard its result. They
     * only fit modes whose branch takes a string to log, such as 3, 5, 6 or 10 to 13; under other
     * modes the branch's cast rejects the string.
     */
    public final void logLine(String line) { invoke(line); }

    public final void addLine(String line) { invoke(line); }

    public final void add(String line) { invoke(line); }

    public final void write(String line) { invoke(line); }

    public final void append(String line) { invoke(line); }
    /**
     * Returns Unit from every branch except three. Modes 1 and 4 return the decoded asset text,
     * and mode 7 returns a refusal message or null. A null argument makes the Kotlin parameter
     * check throw before any work is done.
     */
    @Override
    public final Object invoke(Object result) {
        switch (this.mode) {
            case 0: {
                DmeFlashSession kwp = (DmeFlashSession) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(kwp, "kwp");
                // The log line and the UI update follow only after sendRequest returns; if it
                // throws, neither happens.
                DmeSession2.sendRequest(kwp.kwp, "clear the fault memory", new int[]{20, 255, 255}, 0L, 0L, 12);
                DiagnosticsPage presenter = this.presenter;
                MainActivity activity = presenter.activity;
                activity.logMessage("Fault memory cleared");
                activity.runOnUiThread(new PageAction(presenter, 0));
                break;
            }
            case 1: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                // The named asset's bytes are decoded with the charset constant and handed back to
                // the caller instead of Unit; mode 4 does the same.
                return new String(this.presenter.activity.readAssetBytes(tName), w.Charsets.a);
            }
            case 2: {
                Exception e = (Exception) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                DiagnosticsPage presenter = this.presenter;
                // The page gets the first chance at the exception. When handleJobRefused returns
                // true, nothing more is shown; otherwise ErrorReporter mode 1 is posted to the UI
                // thread. Mode 8 follows the same path with ErrorReporter mode 3.
                if (!presenter.handleJobRefused(e)) {
                    presenter.activity.runOnUiThread(new ErrorReporter(presenter, e, 1));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 3: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                this.presenter.activity.logMessage(tName);
                break;
            }
            case 4: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                return new String(this.presenter.activity.readAssetBytes(tName), w.Charsets.a);
            }
            case 5: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                this.presenter.activity.logMessage(tName);
                break;
            }
            case 6: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                this.presenter.activity.logMessage(tName);
                break;
            }
            case 7: {
                // Returns null when fault codes can be read for this unit, otherwise the reason why not.
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "t");
                String uid = w.StringsKt.e0(tName).toString();
                String message = null;
                StatusLive$Kind kind;
                // Both MS41 variants map to the same kind. For example, "MSS54" with beta access
                // yields null, so reading proceeds, while "MS41.1" without beta access yields the
                // beta message. Any other type yields the "aren't supported yet" text built from
                // its display name.
                switch (uid) {
                    case "MS41.0":
                        kind = StatusLive$Kind.MS41;
                        break;
                    case "MS41.1":
                        kind = StatusLive$Kind.MS41;
                        break;
                    case "MSS54":
                        kind = StatusLive$Kind.MSS54;
                        break;
                    default:
                        kind = null;
                        break;
                }
                // The support check runs before the beta check, so an unsupported unit gets the
                // not-supported text whether or not beta access is present.
                if (kind == null) {
                    message = app.tasks.TextHelper.concat("Fault codes for the ", ReadReports.displayType(tName), " aren't supported yet.");
                } else if (!this.presenter.activity.hasBetaAccess()) {
                    message = ReadReports.betaMessage(tName, "Fault codes");
                }
                return message;
            }
            case 8: {
                Exception e = (Exception) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                DiagnosticsPage presenter = this.presenter;
                if (!presenter.handleJobRefused(e)) {
                    presenter.activity.runOnUiThread(new ErrorReporter(presenter, e, 3));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 9: {
                DmeProtocol diag = (DmeProtocol) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(diag, "diag");
                // Unlike mode 0, the confirmation goes through the session's own log function
                // rather than the activity, and the UI follow-up is PageAction mode 3.
                diag.readWithRetry(new int[]{5}, 1500L);
                diag.log.invoke("Fault memory cleared");
                DiagnosticsPage presenter = this.presenter;
                presenter.activity.runOnUiThread(new PageAction(presenter, 3));
                break;
            }
            case 10: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                this.presenter.activity.logMessage(tName);
                break;
            }
            case 11: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                this.presenter.activity.logMessage(tName);
                break;
            }
            case 12: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                this.presenter.activity.logMessage(tName);
                break;
            }
            case 13: {
                String tName = (String) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(tName, "it");
                this.presenter.activity.logMessage(tName);
                break;
            }
            // Any mode outside 0 to 13 reports the exception with ErrorReporter mode 0 and, unlike
            // modes 2 and 8, never asks handleJobRefused first.
            default: {
                Exception e = (Exception) result;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                DiagnosticsPage presenter = this.presenter;
                presenter.activity.runOnUiThread(new ErrorReporter(presenter, e, 0));
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
