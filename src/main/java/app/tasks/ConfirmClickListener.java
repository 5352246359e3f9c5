/*
 * Dialog button listener that, for either button, sets field a of the shared holder to true,
 * clears the activity-wide billing client, then runs one of the owning DialogConfig's actions with
 * the activity. The action is fixed when the listener is built: which 0 selects negativeAction and
 * any other value selects doneAction. The button index that onClick receives is not consulted.
 */
package app.tasks;

import android.content.DialogInterface;

import com.zalrelia.MainActivity;

import java.util.Set;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final q.j_2 holder;
    public final DialogConfig owner;
    public final MainActivity activity;

    public ConfirmClickListener(q.j_2 holder, DialogConfig owner, MainActivity activity, int which) {
        this.which = which;
        this.holder = holder;
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int which = this.which;
        MainActivity activity = this.activity;
        DialogConfig owner = this.owner;
        q.j_2 holder = this.holder;
        switch (which) {
            case 0:
                Set previewKeys = MainActivity.previewKeys;
                holder.a = true;
                MainActivity.billingClient = null;
                owner.negativeAction.b(activity);
                return;
            default:
                Set previewKeys2 = MainActivity.previewKeys;
                holder.a = true;
                MainActivity.billingClient = null;
                owner.doneAction.b(activity);
                return;
        }
    }
}
