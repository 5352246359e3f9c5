/*
 * Handles the end of either an MS41 backup read (kind 0) or an MS41 flash (kind 1), reading the
 * outcome from two holders whose b fields carry the result and the error. Kind 0 checks that the
 * fresh read is a valid read of this DME. If it is, it fills an empty payload from it and moves on
 * to the jumper step; if not, it clears the busy flag and reports that nothing was written. Kind 1
 * ends the flash session, deletes cached tune files when that applies, and shows a success or
 * failure dialog with next steps. Both kinds refresh the activity and dismiss the progress dialog
 * first.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.FlashException;
import com.zalrelia.core.BackupList;
import com.zalrelia.core.Ms41Support;
import com.zalrelia.core.PatchSpec;
import com.zalrelia.core.Payload;
import com.zalrelia.core.TuneBlob;
import com.zalrelia.core.TuneCache;
import com.zalrelia.core.UnitDescriptor;

import java.io.File;

import app.tasks.TextHelper;

public final class FlashResultTask implements Runnable {
    /**
     * Chooses the branch in run: 0 for a finished backup read, 1 for a finished flash. The
     * constructors only ever set these two values, and any value other than 0 takes the flash
     * branch.
     */
    public final int kind;
    public final Ms41FlashPages holder;
    public final AlertDialog dialog;
    /**
     * Its b field holds the result: the backup File for kind 0, or a PatchSpec for a completed
     * flash for kind 1. Null means there is no result.
     */
    public final q.n_2 resultRef;
    public final Payload payload;
    public final UnitDescriptor unit;
    /**
     * Its b field holds the failure: an error String for kind 0, or an Exception for kind 1.
     */
    public final q.n_2 errorRef;

    /**
     * Builds a flash-finished task (kind 1). The TuneBlob argument is accepted but not stored.
     */
    public FlashResultTask(Ms41FlashPages activityHolder, AlertDialog dialog, Payload payload, UnitDescriptor unitDescriptor, TuneBlob tuneBlob, q.n_2 ref, q.n_2 ref2) {
        this.kind = 1;
        this.holder = activityHolder;
        this.dialog = dialog;
        this.payload = payload;
        this.unit = unitDescriptor;
        this.resultRef = ref;
        this.errorRef = ref2;
    }

    /**
     * Builds a backup-read-finished task (kind 0). The same fields are filled as in the other
     * constructor, only in a different argument order.
     */
    public FlashResultTask(Ms41FlashPages activityHolder, AlertDialog dialog, q.n_2 ref, q.n_2 ref2, UnitDescriptor unitDescriptor, Payload payload) {
        this.kind = 0;
        this.holder = activityHolder;
        this.dialog = dialog;
        this.resultRef = ref;
        this.errorRef = ref2;
        this.unit = unitDescriptor;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                Ms41FlashPages owner = this.holder;
                Dialog progress = this.dialog;
                q.n_2 finalBackup = this.resultRef;
                q.n_2 backupError = this.errorRef;
                UnitDescriptor unit = this.unit;
                Payload payload = this.payload;
                owner.activity.resetThenRefresh();
                try {
                    // Any exception from dismissing is swallowed, so the outcome below is still
                    // handled.
                    progress.dismiss();
                } catch (Exception e) {
                }
                File backupFile = (File) finalBackup.b;
                // An error message and a missing file both count as a failed read. Busy is cleared
                // so the user can act again, and the message says plainly that nothing was
                // written.
                if (backupError.b != null || backupFile == null) {
                    owner.busy = false;
                    String err = (String) backupError.b;
                    owner.activity.showMessage("Backup read failed", (err != null ? err : "The read didn't finish.") + "\n\nNothing was written. Read again before flashing.");
                    break;
                } else {
                    // Checks the one read file against this unit's key and name. Null means it
                    // isn't a good read of this DME, so it can't serve as the backup.
                    TuneBlob backup = ((BackupList) owner.lazyBackupSource.a()).findValidFile(java.util.Collections.singletonList(backupFile), unit.unitKey, unit.name);
                    if (backup == null) {
                        owner.busy = false;
                        owner.activity.showMessage("Backup read failed", "The read doesn't check out as a good read of this DME, so it can't be the backup. Nothing was written.");
                        break;
                    } else {
                        // Only a payload with no data yet is filled, using the backup's bytes
                        // converted by Ms41Support.toCalibrationImage. Existing data is kept.
                        if (payload.data == null) {
                            payload.data = Ms41Support.toCalibrationImage(backup.data);
                        }
                        owner.showJumperStep(payload, unit, backup);
                    }
                }
                break;
            default:
                Ms41FlashPages activityHolder = this.holder;
                Dialog dialog = this.dialog;
                Payload payload2 = this.payload;
                UnitDescriptor unitDescriptor = this.unit;
                q.n_2 ref = this.resultRef;
                q.n_2 ref2 = this.errorRef;
                // A non-null PatchSpec means the flash finished. Otherwise the Exception in the
                // error holder, which may itself be null, describes why it stopped.
                PatchSpec patchSpec = (PatchSpec) ref.b;
                Throwable th = (Exception) ref2.b;
                // Stops the flash log, drops its file reference and clears busy before any dialog
                // is shown, so this teardown happens on success and failure alike.
                LogService.Companion.setActive(activityHolder.activity, "flash", false);
                activityHolder.activity.flashLogFile = null;
                activityHolder.activity.resetThenRefresh();
                activityHolder.busy = false;
                try {
                    dialog.dismiss();
                } catch (Exception unused) {
                }
                activityHolder.batteryMonitor.finish();
                // A non-zero erase mark means the DME's program area was already erased
                boolean erased = activityHolder.getUnlockGate().erasedAt(unitDescriptor.unitKey) != 0L;
                if (patchSpec != null) {
                    TuneCache tuneCache = (TuneCache) activityHolder.tuneStore.a();
                    String unitKey = unitDescriptor.unitKey;
                    // File names are built only from a valid unit key. On success, both the cached
                    // tune file and its .txt companion are deleted.
                    if (TuneCache.isValidUnitKey(unitKey)) {
                        tuneCache.fileFor(unitKey).delete();
                        new File(tuneCache.folder, unitKey + ".txt").delete();
                    }
                    // PatchSpec fields are logged under the labels bytes, writes and
                    // read-back-equal count, in the order address, length, segmentIndex.
                    activityHolder.activity.logMessage("MS41 flash done: " + patchSpec.address + " bytes in " + patchSpec.length + " writes, " + patchSpec.segmentIndex + " read back equal");
                    // A dialog is shown only while the activity is alive. If it isn't, the outcome
                    // has still been logged and the cache handled.
                    if (activityHolder.activity.isAlive()) {
                        // The wording switches on payload.empty: the backup is back on versus a
                        // new tune is on. A non-null description adds a note that the flash record
                        // couldn't be cleared. The key-off button goes to WarningDialogClick mode
                        // 1.
                        new AlertDialog.Builder(activityHolder.activity).setTitle("\u2714 MS41 flash done").setMessage(TextHelper.builderOf("The ", patchSpec.segmentIndex, payload2.empty ? "car's backup tune is back on" : "new tune is on", " and reads back exactly as written (", " bytes).\n\nTo finish:\n1. Take the jumper off pins 14 and 18. Put the cap back.\n2. Key OFF, wait 10 seconds (the timer helps).\n3. Start the car and check it idles right.").append(patchSpec.description != null ? "\n\n(The app couldn't clear its note of this flash, so it may offer to finish it at the next Connect. The tune on the car is fine: say Later.)" : "").toString()).setPositiveButton("Key off 10 s", new WarningDialogClick(activityHolder, 1)).setNegativeButton("OK", null).show();
                        break;
                    }
                } else {
                    // On failure, the cached tune files are deleted only when there is no erase
                    // mark; after an erase they are kept.
                    if (!erased) {
                        TuneCache tuneCache2 = (TuneCache) activityHolder.tuneStore.a();
                        String unitKey2 = unitDescriptor.unitKey;
                        if (TuneCache.isValidUnitKey(unitKey2)) {
                            tuneCache2.fileFor(unitKey2).delete();
                            new File(tuneCache2.folder, unitKey2 + ".txt").delete();
                        }
                    }
                    // The message falls back to a default when there is no exception or it has no
                    // text. Detail comes only from a FlashException.
                    FlashException flashException = th instanceof FlashException ? (FlashException) th : null;
                    String message = "The flash stopped.";
                    if (th != null) {
                        String exc = th.getMessage();
                        if (exc != null) {
                            message = exc;
                        }
                    }
                    String detail = (flashException != null ? flashException.detail : null);
                    MainActivity mainActivity2 = activityHolder.activity;
                    String detailSuffix;
                    if (detail != null) {
                        detailSuffix = " · " + detail;
                    } else {
                        detailSuffix = "";
                    }
                    TextHelper.logJoined(mainActivity2, "MS41 flash failed: ", message, detailSuffix);
                    if (activityHolder.activity.isAlive()) {
                        // There are three advice cases. Erased asks for the backup to be put back.
                        // Not erased, with w.g_2.B false for "Nothing was written.", says the old
                        // tune is still there. Otherwise no advice is added.
                        String advice = erased ? "\n\nThe DME's boot isn't touched, so it should take a new flash: put the backup back (key off 10 s first). Don't start the car until a flash finishes." : !w.g_2.B(message, "Nothing was written.", false) ? "\n\nNothing was erased: the DME still has its old tune." : "";
                        AlertDialog.Builder builder = new AlertDialog.Builder(activityHolder.activity).setTitle("\u2718 MS41 flash stopped").setMessage(TextHelper.joinThree(message, detail != null ? "\n\n" + detail : "", advice));
                        if (erased) {
                            // After an erase, the positive button is ConfirmClickListener mode 0
                            // for this unit; otherwise it is a plain OK.
                            builder.setPositiveButton("Put the backup back", new ConfirmClickListener(activityHolder, unitDescriptor, 0));
                        } else {
                            builder.setPositiveButton("OK", null);
                        }
                        // The key-off button is offered only while the unlock gate's timer isn't
                        // already running.
                        if (!activityHolder.getUnlockGate().isTimerRunning()) {
                            builder.setNeutralButton("Key off 10 s", new WarningDialogClick(activityHolder, 2));
                        }
                        builder.show();
                        break;
                    }
                }
                break;
        }
    }
}
