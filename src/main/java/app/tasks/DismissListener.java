/*
 * Runs the given action when a dialog is dismissed, but only while the shared flag holder's value
 * is false, so other code can suppress the action by setting that flag before the dismiss.
 */
package app.tasks;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;

import p.Action;
import q.FlagHolder;

import java.util.Set;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final FlagHolder flag;
    public final Action action;

    public DismissListener(FlagHolder flagHolder, Action action) {
        this.flag = flagHolder;
        this.action = action;
    }

    @Override
    public final void onDismiss(DialogInterface ignored) {
        Set keys = MainActivity.previewKeys;
        if (!this.flag.value) {
            this.action.run();
        }
    }
}
