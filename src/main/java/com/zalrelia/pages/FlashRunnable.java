/*
 * Runs after an MS45 identification attempt and decides whether a flash may go ahead. It dismisses
 * the progress dialog, then checks in order. An identity must have been read. The adapter must be
 * able to switch baud when the DME answered in KWP2000S mode. The DME must have reported its
 * software, and the file must match it: its software for a tune-only file, its program for a full
 * file. A failed check clears flashInProgress and shows a message. Passing all checks leads to a
 * confirm dialog, or first to the cut-flash question, depending on cutFlashKind. identRef and
 * errorRef are only read here, so they must be filled before this runs.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.CutFlash$Kind;
import com.zalrelia.core.KwpMode;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Ms45VariantFinder;

public final class FlashRunnable implements Runnable {
    public final AlertDialog dialog;
    public final q.n_2 identRef;
    public final FlashPanel panel;
    public final q.n_2 errorRef;
    public final q.j_2 canSwitchBaud;
    public final Ms45Tune tune;
    public final boolean fullFile;

    public FlashRunnable(AlertDialog dialog, Ms45Tune tune, FlashPanel panel, q.j_2 canSwitchBaud, q.n_2 identRef,
            q.n_2 errorRef, boolean fullFile) {
        this.dialog = dialog;
        this.identRef = identRef;
        this.panel = panel;
        this.errorRef = errorRef;
        this.canSwitchBaud = canSwitchBaud;
        this.tune = tune;
        this.fullFile = fullFile;
    }

    @Override
    public final void run() {
        AlertDialog dlg = this.dialog;
        try {
            // Any exception from dismissing is swallowed, so the checks still run.
            dlg.dismiss();
        } catch (Exception unused) {
        }
        Ms45Ident ident = (Ms45Ident) identRef.b;
        String suffix = "";
        FlashPanel host = this.panel;
        if (ident == null) {
            // Every refusal path clears flashInProgress; only the paths that go on to a dialog
            // leave it set.
            host.flashInProgress = false;
            MainActivity mainActivity = host.activity;
            String error = (String) this.errorRef.b;
            if (error != null) {
                // When an error was recorded, it is joined from a blank line, an opening
                // parenthesis, the error and a closing parenthesis, and appended to the message;
                // otherwise the message ends as is.
                String detail = TextHelper.joinThree("\n\n(", error, ")");
                if (detail != null) {
                    suffix = detail;
                }
            }
            mainActivity.showMessage("No MS45 found",
                    "Flashkit couldn't talk to an MS45 DME, so nothing was flashed. Check the cable (switch on K-line), ignition ON, then try again."
                    .concat(suffix));
        } else {
            String software = ident.dataRef;
            String partNumber = ident.partNumber;
            // Only a KWP2000S connection on an adapter that can't switch baud is refused here;
            // other modes continue.
            if (!this.canSwitchBaud.a && ident.mode == KwpMode.KWP2000S) {
                host.flashInProgress = false;
                host.activity.showMessage("Can't flash over this adapter",
                        "MS45 flashing needs the cable or the Flashkit adapter (it switches the K-line to 115200 baud). This adapter can't change speed.");
            } else {
                MainActivity mainActivity = host.activity;
                Ms45Tune file = this.tune;
                boolean fullFile = this.fullFile;
                String problem;
                // Without a software id neither file check can be made, so the flash is refused.
                if (software == null) {
                    problem = "The DME didn't say which software it runs (22 25 04), so Flashkit can't confirm this file fits.";
                } else if (!fullFile && !w.g_2.B(software,
                        w.g_2.e0(new String(file.data, file.offset + 16, 12, w.a_2.e)).toString(), false)) {
                    problem = TextHelper.joinFive("This tune is for ", file.softwareId, ", but the DME runs ", software,
                            ". A tune-only flash onto a different program can leave the car not running. Flash a FULL file for this DME instead.");
                } else if (fullFile) {
                    byte[] data = file.data;
                    // The program id of a full file sits at a fixed offset
                    String fileProgram = file.isFull() ? new String(data, 394012, 12, w.a_2.e) : null;
                    // A full file is refused when it has no program id (isFull false) or its id
                    // doesn't match the value derived from the DME software.
                    if (fileProgram == null
                            || !w.g_2.B(fileProgram, software != null ? w.g_2.c0(7, software) : "", false)) {
                        String programText = file.isFull() ? new String(data, 394012, 12, w.a_2.e) : null;
                        String fileId = programText != null ? w.g_2.e0(programText).toString() : null;
                        String dmeId = software != null ? w.g_2.c0(7, software) : "";
                        String code = software != null ? w.g_2.c0(7, software) : suffix;
                        // The hardware label shown in the message comes from looking up that same
                        // derived code.
                        String label = Ms45VariantFinder.findByHwRef(code).getLabel();
                        problem = TextHelper.finishWith(
                                TextHelper.buildFiveParts("This program is for ", fileId, ", but the DME is ", dmeId, " ("),
                                label, "). It won't flash a program for other hardware.");
                    } else {
                        problem = null;
                    }
                } else {
                    problem = null;
                }
                if (problem != null) {
                    host.flashInProgress = false;
                    // Every refusal message ends by saying that nothing was written.
                    mainActivity.showMessage("Can't flash this file", problem.concat("\n\nNothing was written."));
                } else {
                    // RECOVERY goes straight to the confirm dialog with its last flag true. ASK
                    // first asks about a cut flash and continues through SectionBuilder. Any other
                    // kind confirms with the flag false.
                    CutFlash$Kind kind = mainActivity.cutFlashKind("MS45", partNumber);
                    switch (kind) {
                        case RECOVERY:
                            host.showConfirmDialog(file, ident, fullFile, true);
                            break;
                        case ASK:
                            mainActivity.askCutFlash("MS45", partNumber, new SectionBuilder(host, file, ident, fullFile));
                            break;
                        default:
                            host.showConfirmDialog(file, ident, fullFile, false);
                            break;
                    }
                }
            }
        }
    }
}
