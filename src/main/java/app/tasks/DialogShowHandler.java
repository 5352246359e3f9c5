/*
 * Wires the positive button of an AlertDialog once the dialog is shown, in one of two setups
 * picked by the constructor used. The first sets up a report form, whose button gets a
 * ReportSendClickListener holding the four text fields, the switch, the item list and the dialog.
 * The second refreshes row highlights through DynoHelper, then gives the button of the dialog
 * stored in holder.b a PullSelectClickListener. The untyped payload fields are shared slots whose
 * meaning depends on mode, and onShow casts them back to match.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.pages.PullSelectClickListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public final class DialogShowHandler implements DialogInterface.OnShowListener {
    /**
     * Set to 0 by the report constructor and 1 by the pull constructor; onShow treats any non-zero
     * value as the pull setup.
     */
    public final int mode;
    public final Object payload1;
    public final Object payload2;
    public final Object payload3;
    public final Object payload4;
    public final Object payload5;
    public final q.n_2 holder;
    public final Object payload6;
    public final Object payload7;
    public final ArrayList items;

    /**
     * Slot use for mode 0: payload1 holds the dialog, payload2 to payload5 the four text fields,
     * payload6 the activity and payload7 the switch.
     */
    public DialogShowHandler(AlertDialog dialog, EditText nameInput, EditText titleInput, EditText noteInput, EditText emailInput, q.n_2 holder, MainActivity activity, Switch toggle, ArrayList items) {
        mode = 0;
        this.payload1 = dialog;
        this.payload2 = nameInput;
        this.payload3 = titleInput;
        this.payload4 = noteInput;
        this.payload5 = emailInput;
        this.holder = holder;
        this.payload6 = activity;
        this.payload7 = toggle;
        this.items = items;
    }

    /**
     * Slot use for mode 1: payload1 holds the selected set, payload2 the helper, payload3 the log,
     * payload4 the car, payload5 the setup, payload6 the session and payload7 the list.
     */
    public DialogShowHandler(q.n_2 holder, ArrayList items, LinkedHashSet selected, DynoHelper helper, LogDefinition log, DynoCar car, VehicleSetup setup, DeviceSession session, ArrayList list) {
        mode = 1;
        this.holder = holder;
        this.items = items;
        this.payload1 = selected;
        this.payload2 = helper;
        this.payload3 = log;
        this.payload4 = car;
        this.payload5 = setup;
        this.payload6 = session;
        this.payload7 = list;
    }

    @Override
    public final void onShow(DialogInterface ignored) {
        switch (mode) {
            case 0: {
                AlertDialog dialog = (AlertDialog) payload1;
                EditText nameInput = (EditText) payload2;
                EditText titleInput = (EditText) payload3;
                EditText noteInput = (EditText) payload4;
                EditText emailInput = (EditText) payload5;
                MainActivity a = (MainActivity) payload6;
                Switch toggle = (Switch) payload7;
                Set set = MainActivity.previewKeys;
                // This is done in onShow because getButton returns the button only after the
                // dialog is shown; -1 is DialogInterface.BUTTON_POSITIVE.
                Button button = dialog.getButton(-1);
                button.setOnClickListener(new ReportSendClickListener(nameInput, titleInput, noteInput, emailInput, holder, a, toggle, items, button, dialog));
                return;
            }
            default: {
                LinkedHashSet set = (LinkedHashSet) payload1;
                DynoHelper helper = (DynoHelper) payload2;
                LogDefinition log = (LogDefinition) payload3;
                DynoCar car = (DynoCar) payload4;
                VehicleSetup setup = (VehicleSetup) payload5;
                DeviceSession session = (DeviceSession) payload6;
                ArrayList list = (ArrayList) payload7;
                ArrayList items = this.items;
                q.n_2 holder = this.holder;
                // Highlights are redrawn before the click listener is attached.
                DynoHelper.updateRowHighlights(items, holder, set, list, helper);
                // holder.b must already hold the dialog; if it is null, the Kotlin
                // uninitialized-property error naming "dlg" is thrown and no listener is set.
                Object dlg = holder.b;
                if (dlg == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) dlg).getButton(-1).setOnClickListener(new PullSelectClickListener(set, helper, items, holder, log, car, setup, session));
                return;
            }
        }
    }
}
