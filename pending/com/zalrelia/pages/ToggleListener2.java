package com.zalrelia.pages;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.zalrelia.core.DynoCar;

import java.util.Locale;

/**
 * The "Use my scale weight instead" switch of the dyno car dialog (kind 1). On, it shows the scale
 * field and uses its number, starting from the built weight when the field is empty; off, it
 * hides the field and the weight is built from the parts again.
 */
public final class ToggleListener2 implements CompoundButton.OnCheckedChangeListener {
    public final EditText field;
    public final DynoCarDialog dialog;
    public final int kind;

    public ToggleListener2(EditText field, DynoCarDialog dialog, int kind) {
        this.field = field;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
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
