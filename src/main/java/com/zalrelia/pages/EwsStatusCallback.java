/*
 * Handles the outcomes of a read-only EWS pairing check for a DiagnosticsPage, with kind choosing
 * the role. Kind 1 receives the connected DmeProtocol and sends one status request through a
 * LoggingTransport. It turns the reply into a StatusReport, and if that yields none, it falls back
 * to reading the DME fault memory. The error kinds turn an exception into a report or an
 * Ms41ErrorTask. All UI work is posted with runOnUiThread together with progressDialog rather than
 * done here.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

import com.zalrelia.core.EngineDataSet;
import com.zalrelia.core.DmeProtocol;
import com.zalrelia.core.KwpReply;
import com.zalrelia.core.Link;
import com.zalrelia.core.LoggingTransport;
import com.zalrelia.core.EwsStatus;
import com.zalrelia.core.showLicenseDialog;
import com.zalrelia.core.StatusReport;

import java.util.ArrayList;
import java.util.Arrays;

import app.tasks.FunctionAdapter;
import app.tasks.FlashHelpers;
import app.tasks.Texts;
import app.tasks.UiTask;

/** Callbacks of the read-only EWS status check. */
public final class EwsStatusCallback implements p.l_2 {
    public final int kind;
    public final DiagnosticsPage host;
    public final AlertDialog progressDialog;

    public EwsStatusCallback(int i, AlertDialog alertDialog, DiagnosticsPage diagnosticsPage) {
        this.kind = i;
        this.host = diagnosticsPage;
        this.progressDialog = alertDialog;
    }

    @Override
    public final Object b(Object obj) {
        int i = this.kind;
        e.z badge = e.z.a;
        AlertDialog alertDialog = this.progressDialog;
        DiagnosticsPage diagnosticsPage = this.host;
        switch (i) {
            case 0:
                Exception error = (Exception) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(error, "e");
                // A JobRefused error goes to Ms41ErrorTask with kind 0. Any other exception
                // becomes a report built by fromException and is shown through UiTask kind 8, the
                // same path the success case uses.
                if (error instanceof DmeTools.JobRefused) {
                    diagnosticsPage.activity.runOnUiThread(new Ms41ErrorTask(alertDialog, diagnosticsPage, error, 0));
                } else {
                    kotlin.jvm.internal.Intrinsics.checkNotNull(alertDialog);
                    showLicenseDialog.INSTANCE.getClass();
                    diagnosticsPage.activity.runOnUiThread(new UiTask(alertDialog, diagnosticsPage, showLicenseDialog.fromException(error, badge), 8));
                }
                return kotlin.Unit.INSTANCE;
            case 1:
                DmeProtocol diag = (DmeProtocol) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(diag, "diag");
                kotlin.jvm.internal.Intrinsics.checkNotNull(alertDialog);
                showLicenseDialog reader = showLicenseDialog.INSTANCE;
                Link link = diag.link;
                EngineDataSet tables = diag.tables;
                DiagnosticsHandler log = diag.log;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
                // Every frame passes through this wrapper, and its history later becomes the
                // report's evidence. ds2Allowed is handed in as a byte-array-to-boolean function,
                // as its descriptor shows.
                LoggingTransport filteredLink = new LoggingTransport(link,
                        new FunctionAdapter(1, reader, showLicenseDialog.class, "ds2Allowed", "ds2Allowed([B)Z", 1), log);
                log.write("EWS status (read-only): asking the DME for its EWS sync status (6D)");
                // The fault-memory fallback uses this same wrapped link, so its frames land in the
                // same evidence list.
                DmeProtocol filteredDiag = new DmeProtocol(filteredLink, tables, log);
                StatusReport fromStatus = null;
                byte[] answer;
                String why;
                try {
                    // Sends a request to address 18 with byte 109, which is 0x6D, the service the
                    // log line names; 2000L is the timeout argument. why is preset to "no answer"
                    // for the case where writeBlock returns null.
                    answer = filteredLink.writeBlock(2000L, FlashHelpers.buildFrame(18, 109));
                    why = "no answer";
                } catch (Exception ex) {
                    // A failed exchange leaves answer null and keeps the exception message in why
                    // for the fallback's source text.
                    why = Texts.concat("no answer (", ex.getMessage(), ")");
                    answer = null;
                }
                ArrayList evidence = filteredLink.history;
                if (answer != null) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(evidence, "evidence");
                    KwpReply response = FlashHelpers.parseFrame(answer);
                    // Only a parseable reply from address 18 is read. Anything else is recorded as
                    // garbled, with its hex dump.
                    if (response != null && response.address == 18) {
                        byte[] data = response.data;
                        Byte firstByte;
                        if (data.length == 0) {
                            firstByte = null;
                        } else {
                            firstByte = data[0];
                        }
                        Integer mode;
                        if (firstByte != null) {
                            // The first data byte, taken unsigned, is the mode. An empty data
                            // array leaves mode null.
                            mode = firstByte.byteValue() & 0xff;
                        } else {
                            mode = null;
                        }
                        int status = response.status;
                        // Status 162 is 0xA2, matching the message. Any status other than 160 is
                        // reported as refused with its hex code, so 127 gives "refused (7F)". Only
                        // with status 160 is mode read: 0 means paired, 1 not paired and 2
                        // unknown. Any other value, or no value, leaves just a why text.
                        if (status == 162) {
                            why = "A2, no EWS start-value sync since key-on, which is normal";
                        } else if (status != 160) {
                            why = String.format("refused (%02X)",
                                    Arrays.copyOf(new Object[]{Integer.valueOf(status)}, 1));
                        } else if (mode == null || mode.intValue() != 0) {
                            if (mode == null || mode.intValue() != 1) {
                                if (mode == null || mode.intValue() != 2) {
                                    if (mode == null) {
                                        why = "empty answer";
                                    } else {
                                        why = String.format("unknown answer %02X",
                                                Arrays.copyOf(new Object[]{mode}, 1));
                                    }
                                } else {
                                    fromStatus = new StatusReport(EwsStatus.Pairing.UNKNOWN,
                                            showLicenseDialog.unknownReason("EWS signal not understood"),
                                            "Key off 10 s, on, check again.", evidence, null);
                                }
                            } else {
                                fromStatus = new StatusReport(EwsStatus.Pairing.NOT_PAIRED,
                                        "\u2718 Not paired: run EWS sync", "DME and EWS codes don't match.", evidence,
                                        null);
                            }
                        } else {
                            fromStatus = new StatusReport(EwsStatus.Pairing.PAIRED,
                                    "\u2714 DME and EWS are paired", null, evidence, null);
                        }
                    } else {
                        why = "garbled answer " + FlashHelpers.toHexString(answer);
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(why, "it");
                    }
                }
                StatusReport result;
                // A report from the status read takes precedence. Its evidence gets a "Decided by"
                // line naming the 6D status read, which also becomes the report's source.
                if (fromStatus != null) {
                    result = new StatusReport((EwsStatus.Pairing) fromStatus.pairing, fromStatus.line, (String) fromStatus.detail,
                            e.q_2.T0(fromStatus.evidence, "Decided by: ".concat("6D status read (BMW STATUS_SYNC_MODE)")),
                            "6D status read (BMW STATUS_SYNC_MODE)");
                } else {
                    // Every other path ends here: A2, refused, garbled, empty, unknown mode or no
                    // answer. The fault memory is read and the 6D reason is kept in the source
                    // text, for example "fault memory (6D: no answer)".
                    log.write("EWS status: 6D gave no usable answer (" + why + "), reading the DME fault memory");
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(why, "why6d");
                    String source = "fault memory (6D: " + why + ")";
                    StatusReport fromFaults;
                    try {
                        fromFaults = showLicenseDialog.fromFaults(filteredDiag.readFaults(), evidence);
                    } catch (Exception ex) {
                        // A failure while reading faults still yields a report, built from the
                        // exception with the same evidence, so a result is always posted.
                        fromFaults = showLicenseDialog.fromException(ex, evidence);
                    }
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(source, "src");
                    result = new StatusReport((EwsStatus.Pairing) fromFaults.pairing, fromFaults.line, (String) fromFaults.detail,
                            e.q_2.T0(fromFaults.evidence, "Decided by: ".concat(source)), source);
                }
                // The final report is written to the diagnostics log before it is shown.
                showLicenseDialog.logReport(result, log);
                diagnosticsPage.activity.runOnUiThread(new UiTask(alertDialog, diagnosticsPage, result, 8));
                return kotlin.Unit.INSTANCE;
            case 2:
                // Same handling as a non-JobRefused error in kind 0.
                Exception e2 = (Exception) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e2, "e");
                kotlin.jvm.internal.Intrinsics.checkNotNull(alertDialog);
                showLicenseDialog.INSTANCE.getClass();
                diagnosticsPage.activity.runOnUiThread(new UiTask(alertDialog, diagnosticsPage, showLicenseDialog.fromException(e2, badge), 8));
                return kotlin.Unit.INSTANCE;
            default:
                // Hands the exception to Ms41ErrorTask with kind 1 without turning it into a
                // report. Unlike kinds 1 and 2, progressDialog is passed without a null check
                // here.
                Exception e3 = (Exception) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e3, "e");
                diagnosticsPage.activity.runOnUiThread(new Ms41ErrorTask(alertDialog, diagnosticsPage, e3, 1));
                return kotlin.Unit.INSTANCE;
        }
    }
}
