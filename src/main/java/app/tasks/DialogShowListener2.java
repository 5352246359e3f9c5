/*
 * Once the alert dialog is shown, this disables its positive button and gives that button to an
 * EnabledToggleListener set on the checkbox. It then sends the button's clicks to a
 * DialogClickListener that carries the activity, the dialog, the action and the value 1.
 */
package app.tasks;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;

/** On show: the positive button stays disabled until the checkbox is ticked; its click goes to a DialogClickListener */
public final class DialogShowListener2 implements DialogInterface.OnShowListener {
        public final android.app.AlertDialog dialog; public final android.widget.CheckBox then; public final MainActivity activity; public final p.a_2 run;
        public DialogShowListener2(android.app.AlertDialog dialog, android.widget.CheckBox then, MainActivity activity, p.a_2 run) {
            this.dialog = dialog; this.then = then; this.activity = activity; this.run = run; }
        @Override
        public final void onShow(DialogInterface di) {
            // The positive button exists only after the dialog is shown, so it is fetched here
            // rather than when the dialog is built.
            android.widget.Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            ok.setEnabled(false);
            then.setOnCheckedChangeListener(new EnabledToggleListener(ok));
            // A listener set directly on the button replaces the dialog's own, so a click no
            // longer dismisses the dialog by itself.
            ok.setOnClickListener(new DialogClickListener(activity, dialog, run, 1));
        }
    }
