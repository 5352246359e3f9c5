/*
 * Handles a button press in an ECU flash dialog; kind picks the action. Kind 0 records that the
 * user skipped the phone battery check, logs it and starts the flash with the stored image. Any
 * other kind shows a non-cancelable "Checking the car…" dialog, sets the activity's busy flag and
 * runs a background job through MainActivity.runJob. That job gets an error handler, a UI task
 * given the open dialog, and a follow-up action.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;

import app.tasks.UiActionTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.MssImage;

public final class DialogClick implements DialogInterface.OnClickListener {
    public final int kind;
    public final M3FlashPage flashJob;
    public final MssImage ecu;

    public DialogClick(M3FlashPage flashJob, MssImage ecu, int kind) {
        this.kind = kind;
        this.flashJob = flashJob;
        this.ecu = ecu;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                M3FlashPage job = this.flashJob;
                MssImage ecu = this.ecu;
                // The flag is set before startFlash is called, so it is already true when the
                // flash begins.
                job.batteryCheckDone = true;
                job.activity.logMessage("M3 flash: phone battery check skipped by the user");
                job.startFlash(ecu);
                return;
            default:
                M3FlashPage job1 = this.flashJob;
                MssImage ecu1 = this.ecu;
                AlertDialog check = new AlertDialog.Builder(job1.activity).setTitle("Checking the car…").setMessage("Asking the DME which one it is (reads only).").setCancelable(false).show();
                // The same two holder objects are passed to the error handler, the UI task and the
                // follow-up action, so all three share them.
                q.n_2 imageRef = new q.n_2();
                q.n_2 errorRef = new q.n_2();
                MainActivity.busy = true;
                MainActivity.runJob(job1.activity, new ErrorMessageHandler(errorRef, 9), new UiActionTask(job1, check, errorRef, ecu1, imageRef, 11), new LambdaAction(imageRef, job1, 24), 2);
                return;
        }
    }
}
