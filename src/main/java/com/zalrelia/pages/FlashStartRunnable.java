/*
 * Handles the outcome of a DS2 flash attempt once the shared holders are filled. It dismisses the
 * progress dialog, then checks in this order: a DME answered, the activity is alive, the adapter
 * reached fast speed, and the tune passed its gate. A failed check resets page.flashInProgress and
 * stops, and every failure except the dead-activity case shows a message. Otherwise the flash kind
 * for the DME's part number chooses the next step: a plain confirm dialog, a confirm dialog with
 * its last flag set, or a cut-off recovery question.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

import com.zalrelia.MainActivity;
import com.zalrelia.core.CutFlash$Kind;
import com.zalrelia.core.Ds2Flasher$Mode;
import com.zalrelia.core.TuneData2;

import app.tasks.DmeInfo;
import app.tasks.TextHelper;

import java.util.List;

/**
 * Runs once the DME has been probed. It closes the progress dialog, then either explains why nothing
 * can be flashed or starts the DS2 flash. A null DME means nothing answered.
 */
public final class FlashStartRunnable implements Runnable {

    public final AlertDialog dialog;
    public final q.n_2 resultHolder;
    public final FlashPage owner;
    public final q.n_2 detailHolder;
    public final q.j_2 speedFlag;
    public final q.n_2 tuneErrorHolder;
    public final TuneData2 primaryLink;
    public final TuneData2 secondaryLink;
    public final Ds2Flasher$Mode mode;
    public final String tuneName;
    public final q.n_2 pullsHolder;

    public FlashStartRunnable(AlertDialog dialog, Ds2Flasher$Mode mode,
            TuneData2 primaryLink, TuneData2 secondaryLink,
            FlashPage owner, String tuneName, q.j_2 speedFlag, q.n_2 resultHolder,
            q.n_2 detailHolder, q.n_2 tuneErrorHolder, q.n_2 pullsHolder) {
        this.dialog = dialog;
        this.resultHolder = resultHolder;
        this.owner = owner;
        this.detailHolder = detailHolder;
        this.speedFlag = speedFlag;
        this.tuneErrorHolder = tuneErrorHolder;
        this.primaryLink = primaryLink;
        this.secondaryLink = secondaryLink;
        this.mode = mode;
        this.tuneName = tuneName;
        this.pullsHolder = pullsHolder;
    }

    @Override
    public final void run() {
        AlertDialog dialog = this.dialog;
        FlashPage page = this.owner;
        MainActivity activity = page.activity;

        try {
            // dismiss can throw when the dialog's window is already gone, and ignoring that
            // exception lets the result still be handled.
            dialog.dismiss();
        } catch (Exception ignored) {
        }

        // The holders are read here and not at construction, so they must be filled before this
        // runnable runs.
        DmeInfo info = (DmeInfo) this.resultHolder.b;
        if (info == null) {
            page.flashInProgress = false;
            String detail = (String) this.detailHolder.b;
            // Bench mode lists the Wi-Fi adapter checks; otherwise the list covers the K+DCAN
            // cable checks.
            String checklist = activity.isBenchEnabled()
                    ? "• The adapter is plugged into the OBD port and its light is on\n"
                      + "• Your phone is joined to the adapter's Wi-Fi (Tunebox-XXXX)\n"
                      + "• Ignition is ON (key position 2)"
                    : "• The K+DCAN cable is plugged into the phone and the OBD port\n"
                      + "• The cable's switch is on K-line\n"
                      + "• Ignition is ON (key position 2), engine OFF";
            // A null detail adds nothing, while a non-null one is appended after the main text.
            String detailSuffix = detail != null ? TextHelper.appendTwoStrings("\n\n(", detail, ")") : "";
            activity.showMessage("No DME found",
                    TextHelper.appendThreeStrings("Tunebox couldn't talk to a DME, so nothing was flashed.\n\nCheck "
                    + "that:\n", checklist, "\n\nThen press Flash again.", detailSuffix));
            return;
        }

        String partNum = info.partNumber;

        // A dead activity gets no dialog, only the flag reset.
        if (!activity.isAlive()) {
            page.flashInProgress = false;
            return;
        }

        if (!this.speedFlag.a) {
            page.flashInProgress = false;
            activity.showMessage("Can't flash over this adapter",
                    "This Wi-Fi adapter can't switch to fast speed (125000 baud), "
                    + "and flashing needs it. Nothing was written. Use the K+DCAN USB "
                    + "cable or the Tunebox Wi-Fi adapter to flash.");
            return;
        }

        String gateMessage = (String) this.tuneErrorHolder.b;
        if (gateMessage != null) {
            page.flashInProgress = false;
            activity.showMessage("Can't flash this tune", gateMessage);
            return;
        }

        // The pulls list and the part number are passed on to every flash path below.
        List list = (List) this.pullsHolder.b;
        CutFlash$Kind kind = activity.getFlashKind("DS2", partNum);
        int ordinal = kind.ordinal();
        TuneData2 primary = this.primaryLink;
        TuneData2 secondary = this.secondaryLink;
        Ds2Flasher$Mode flashMode = this.mode;
        String name = this.tuneName;
        FlashPage owner = this.owner;

        // Ordinal 1 shows the confirm dialog with its last argument true. Ordinal 2 first asks
        // about cut-off recovery and passes the same data to a SearchFilterCallback in mode 1.
        // Ordinal 0 and any other value show the confirm dialog with false. None of these paths
        // changes flashInProgress.
        switch (ordinal) {
            case 1:
                owner.showConfirmDialog(primary, secondary, flashMode, name, info, list, true);
                return;
            case 2:
                activity.askCutOffRecovery("DS2", partNum, new SearchFilterCallback(owner, primary, secondary, flashMode, name, info, list, 1));
                return;
            case 0:
            default:
                owner.showConfirmDialog(primary, secondary, flashMode, name, info, list, false);
        }
    }
}
