/*
 * Also releases the shared MainActivity.activeHost slot when this listener's dialog config still
 * holds it.
 */
package app.tasks;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;

/**
 * Clears the activity's reference to the dismissed dialog and, unless the activity is closing, posts a UI
 * refresh.
 */
public final class DismissHandler2 implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final q.j_2 guard;
    public final DialogConfig expectedDialog;

    public DismissHandler2(MainActivity activity, q.j_2 guard, DialogConfig expectedDialog) {
        this.activity = activity;
        this.guard = guard;
        this.expectedDialog = expectedDialog;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MainActivity a = activity;
        // This is an identity check, so a different dialog opened in the meantime stays
        // referenced.
        if (a.activeDialog == dialog) a.activeDialog = null;
        if (a.closing) return;
        // Cleared only when guard.a is false and the slot still points at expectedDialog, which
        // leaves a newer host alone.
        if (!guard.a && MainActivity.activeHost == expectedDialog) MainActivity.activeHost = null;
        // Posting DialogRunnable mode 5 to the decor view queues the refresh on the UI thread.
        a.getWindow().getDecorView().post(new DialogRunnable(a, 5));
    }
}
