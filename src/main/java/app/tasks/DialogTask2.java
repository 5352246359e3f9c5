/*
 * Wraps the dismiss-then-open step as an Action whose get() returns kotlin's Unit, for callers
 * that expect a value-returning callback; every variant value takes the same default branch.
 */
package app.tasks;

import android.app.AlertDialog;

import com.zalrelia.MainActivity;

import functions.Action;

/** Dismisses its dialog, then opens the license dialog. */
public final class DialogTask2 implements Action {
    public final int variant;
    public final AlertDialog dialog;
    public final MainActivity activity;

    @Override
    public final Object get() {
        switch (this.variant) {
            default:
                // The dialog is dismissed first, so it is already closed when the license dialog
                // is shown for the same activity.
                this.dialog.dismiss();
                MainActivity.showLicenseDialog(this.activity, null, 0, 7);
                return kotlin.Unit.INSTANCE;
        }
    }

    public DialogTask2(int i, AlertDialog alertDialog, MainActivity mainActivity) {
        this.variant = i;
        this.dialog = alertDialog;
        this.activity = mainActivity;
    }
}
