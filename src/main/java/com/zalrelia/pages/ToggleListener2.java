package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalrelia.core.DynoCar;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import java.util.List;
import java.util.Locale;

/**
 * The "Use my scale weight instead" switch of the dyno car dialog (kind 1). On, it shows the scale
 * field and uses its number, starting from the built weight when the field is empty; off, it
 * hides the field and the weight is built from the parts again. Kind 2 is the flash page's
 * battery-override switch (the Ref holds this listener, which DialogActionListener2 kind 2 puts
 * back when Cancel turns the switch off), kind 4 enables a button once every box of a list is
 * ticked.
 */
public final class ToggleListener2 implements CompoundButton.OnCheckedChangeListener {
    public final EditText field;
    public final DynoCarDialog dialog;
    public final Object target;
    public final Object arg;
    public final int kind;

    public ToggleListener2(EditText field, DynoCarDialog dialog, int kind) {
        this.field = field;
        this.dialog = dialog;
        this.target = field;
        this.arg = dialog;
        this.kind = kind;
    }

    public ToggleListener2(Object target, Object arg, int kind) {
        this.field = null;
        this.dialog = null;
        this.target = target;
        this.arg = arg;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (kind == 2) {
            FlashPage page = (FlashPage) target;
            if (checked) {
                new AlertDialog.Builder(page.activity).setTitle("⚠ Skip the battery check?").setMessage("The battery voltage won't stop a flash. If it drops while writing, the DME is left half written.\n\nOnly do this with a battery charger on.").setPositiveButton("Skip it", new BatteryCheckDialogListener(page, 3)).setNegativeButton("Cancel", new DialogActionListener2(button, arg, 2)).setCancelable(false).show();
            } else {
                page.safetyOverride = false;
                ViewFactory.setNoteText(page.overrideNote, "Off by default. Turns itself back off when the app restarts.", Tone.QUIET);
                page.activity.logMessage("Battery check override OFF");
            }
            return;
        }
        if (kind == 4) {
            boolean all = true;
            for (Object box : (List) arg) {
                if (!((CompoundButton) box).isChecked()) {
                    all = false;
                    break;
                }
            }
            ((Button) target).setEnabled(all);
            return;
        }
        DynoCar car = dialog.car;
        if (checked) {
            field.setVisibility(View.VISIBLE);
            Double lb = new ValueInputHandler(dialog, 2).toLb(field.getText().toString());
            if (lb == null) {
                boolean man = dialog.gearbox != null && (Boolean) dialog.gearbox.b;
                lb = car.baseWeight(man);
            }
            dialog.car = DynoCar.copy(car, null, null, null, false, null, false, 0.0, null, null, lb, 511);
            if (field.getText().toString().trim().isEmpty()) {
                field.setText(String.format(Locale.US, "%.0f", dialog.imperial ? lb : lb * 0.45359237));
            }
        } else {
            field.setVisibility(View.GONE);
            dialog.car = DynoCar.copy(car, null, null, null, false, null, false, 0.0, null, null, null, 511);
        }
        dialog.refreshSummary();
    }
}
