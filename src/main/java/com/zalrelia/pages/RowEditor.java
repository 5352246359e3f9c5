package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.zalrelia.core.DynoCar;
import com.zalrelia.core.Mod;

import java.util.ArrayList;

/**
 * OK of the mod dialog of the dyno car: reads the weight (lb, or kg in metric, negative when the
 * mod takes weight off) and, for a custom mod, its name, then puts the mod at index in the car's
 * mods (a negative index adds it) and redraws the form. A bad field gets an error and the dialog
 * stays open.
 */
public final class RowEditor implements View.OnClickListener {
    public final int index;
    public final AlertDialog dialog;
    public final EditText nameInput;
    public final EditText weightInput;
    public final Mod mod;
    public final DynoCarDialog carDialog;

    public RowEditor(int index, AlertDialog dialog, EditText nameInput, EditText weightInput, Mod mod, DynoCarDialog carDialog) {
        this.index = index;
        this.dialog = dialog;
        this.nameInput = nameInput;
        this.weightInput = weightInput;
        this.mod = mod;
        this.carDialog = carDialog;
    }

    @Override
    public final void onClick(View view) {
        String text = this.weightInput.getText().toString().trim().replace(',', '.');
        double value;
        try {
            value = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            this.weightInput.setError("Enter the weight, like 60 or -40");
            return;
        }
        String name = this.mod.name;
        if (this.mod.id.equals("CUSTOM")) {
            name = this.nameInput.getText().toString().trim();
            if (name.isEmpty()) {
                this.nameInput.setError("Say what it is");
                return;
            }
        }
        // Weights are stored in lb.
        double lb = this.carDialog.imperial ? value : value / 0.45359237;
        DynoCarDialog carDialog = this.carDialog;
        ArrayList mods = new ArrayList(carDialog.car.mods);
        Mod edited = new Mod(lb, this.mod.id, name);
        if (this.index >= 0 && this.index < mods.size()) {
            mods.set(this.index, edited);
        } else {
            mods.add(edited);
        }
        // 767 takes every field from the car except the mods.
        carDialog.car = DynoCar.copy(carDialog.car, null, null, null, false, null, false, 0.0, null, mods, null, 767);
        this.dialog.dismiss();
        carDialog.buildForm();
    }
}
