/*
 * Reacts to a dialog closing in a way chosen by kind. Kind 0 clears MainActivity's flashSession.
 * Kind 1 clears activeDialog and, unless the activity is finishing, also drops installer and posts
 * DialogRunnable kind 2 to run later on the UI thread. Any other kind calls a() on the stored
 * object.
 */
package app.tasks;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;

import java.util.Set;

public final class DismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object onDismiss;

    public DismissHandler(int i, Object obj) {
        this.kind = i;
        this.onDismiss = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                ((MainActivity) this.onDismiss).flashSession = null;
                break;
            case 1:
                MainActivity mainActivity = (MainActivity) this.onDismiss;
                mainActivity.activeDialog = null;
                // A finishing activity gets no follow-up work queued and keeps its installer
                // reference.
                if (!mainActivity.finishing) {
                    mainActivity.installer = null;
                    mainActivity.getWindow().getDecorView().post(new DialogRunnable(mainActivity, 2));
                    break;
                }
                break;
            default:
                p.a_2 action = (p.a_2) this.onDismiss;
                Set companion = MainActivity.Companion;
                action.a();
                return;
        }
    }
}
