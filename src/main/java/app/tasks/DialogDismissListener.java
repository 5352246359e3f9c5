/*
 * Cleans up activity state when a dialog is dismissed. If this dialog is the activity's progress
 * dialog, that reference and the boot session are cleared. Unless the activity is destroyed, the
 * callback then runs. When mode is positive, the busy and retry state is reset before the callback
 * and an ActivityTask with code 19 is posted after it.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalrelia.MainActivity;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final AlertDialog dialog;
    public final int mode;
    public final MainActivity activity;
    public final functions.Action callback;

    public DialogDismissListener(MainActivity activity, AlertDialog dialog, int mode, functions.Action callback) {
        this.activity = activity;
        this.dialog = dialog;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final void onDismiss(DialogInterface it) {
        MainActivity activity = this.activity;
        // The check compares by identity, so dismissing some other dialog leaves the current
        // progress dialog and its session intact.
        if (activity.progressDialog == dialog) {
            activity.progressDialog = null;
            activity.bootSession = null;
        }
        if (!activity.destroyed) {
            boolean rearmedSnapshot = mode > 0;
            if (rearmedSnapshot) {
                activity.busy = false;
                activity.retryCount = 0;
                activity.pendingResume = null;
            }
            callback.perform();
            if (rearmedSnapshot) {
                activity.getWindow().getDecorView().post(new ActivityTask(activity, 19));
            }
        }
    }
}
