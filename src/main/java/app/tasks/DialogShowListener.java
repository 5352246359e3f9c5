/*
 * When the dialog is shown, disables its positive button and starts a CountdownTask, passing mode
 * in field a of a q.m_2 object.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.zalrelia.MainActivity;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final int mode;
    public final MainActivity activity;

    public DialogShowListener(int mode, AlertDialog dialog, MainActivity activity) {
        this.dialog = dialog;
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onShow(DialogInterface it) {
        AlertDialog alertDialogSnapshot = dialog;
        // the positive button stays disabled until the countdown runs out
        View ok = alertDialogSnapshot.getButton(-1);
        ok.setEnabled(false);
        q.m_2 seconds = new q.m_2();
        seconds.a = mode;
        // Because run() is called directly, its first step happens inside onShow.
        new CountdownTask(alertDialogSnapshot, activity, seconds, ok, 0).run();
    }
}
