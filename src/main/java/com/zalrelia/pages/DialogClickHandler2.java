/*
 * A click listener shared by three dialog buttons, where the kind set at construction picks the
 * behaviour and the five untyped fields hold that kind's objects, cast back in onClick. Kind 1
 * raises the reset flag and then recomputes the shown log name. Kind 0 hands the click to a
 * weather listener built from the same objects. Kind 3 checks the typed name, saves a new vehicle
 * or renames an existing one, and then closes the dialog and runs the done action.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.NamedJson;
import com.zalrelia.core.VehicleStore;
import com.zalrelia.ui.GrowButton;

import java.util.ArrayList;

/**
 * A button of a dialog, chosen by kind: 0 Apply of the weather correction, 3 Save of the vehicle name
 * prompt, 1 the "Reset to 1" button of the log name dialog (the next log starts again at 1).
 */
public final class DialogClickHandler2 implements View.OnClickListener {
    /**
     * onClick casts these fields by kind, so the weather constructor must be given kind 0 and the
     * vehicle constructor kind 3.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final int kind;

    public DialogClickHandler2(EditText nameField, TextView nextName, MainScreen page, GrowButton resetButton,
            q.j_2 resetFlag) {
        this.first = nameField;
        this.second = nextName;
        this.third = page;
        this.fourth = resetButton;
        this.fifth = resetFlag;
        this.kind = 1;
    }

    /** Kind 0: Apply of the weather-correction dialog (temperature and pressure fields). */
    public DialogClickHandler2(EditText tempInput, EditText pressureInput, DynoHelper helper, AlertDialog dialog,
            p.l_2 apply, int kind) {
        this.first = tempInput;
        this.second = pressureInput;
        this.third = helper;
        this.fourth = dialog;
        this.fifth = apply;
        this.kind = kind;
    }

    /** Kind 3: Save of the vehicle name prompt; current is the vehicle renamed, null to save a new one. */
    public DialogClickHandler2(EditText nameField, String current, MainScreen page, AlertDialog dialog, p.a_2 onDone,
            int kind) {
        this.first = nameField;
        this.second = current;
        this.third = page;
        this.fourth = dialog;
        this.fifth = onDone;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                // The flag is set before updateLogName runs, so the recomputed name starts
                // counting again at 1.
                q.j_2 resetFlag = (q.j_2) fifth;
                resetFlag.a = true;
                MainScreen.updateLogName((EditText) first, (TextView) second, (MainScreen) third, (GrowButton) fourth,
                        resetFlag);
                return;
            }
            case 0:
                // A fresh WeatherDialogShowListener (kind 0) receives the same dialog, fields,
                // helper and apply action, and does the actual work of the click.
                new WeatherDialogShowListener((AlertDialog) fourth, (EditText) first, (EditText) second,
                        (DynoHelper) third, (p.l_2) fifth, 0).onClick(view);
                return;
            case 3: {
                EditText field = (EditText) first;
                String current = (String) second;
                MainScreen page = (MainScreen) third;
                String name = field.getText().toString().trim();
                // The dialog stays open until a name is saved.
                if (name.isEmpty()) {
                    field.setError("Type a name");
                    return;
                }
                SharedPreferences prefs = page.activity.getPrefs();
                // A null current means a new vehicle. A false result from saveVehicle is reported
                // as the 30-vehicle limit, and the dialog stays open.
                if (current == null) {
                    if (!VehicleStore.saveVehicle(prefs, name)) {
                        page.activity.showMessage("Not saved", "Up to 30 vehicles can be saved. Delete one first.");
                        return;
                    }
                } else if (!name.equals(current)) {
                    String active = VehicleStore.getActiveVehicleName(prefs);
                    ArrayList<NamedJson> renamed = new ArrayList<>();
                    for (NamedJson v : VehicleStore.loadVehicles(prefs)) {
                        renamed.add(current.equals(v.name) ? new NamedJson(name, v.payload) : v);
                    }
                    VehicleStore.writeVehicles(prefs, renamed, current.equals(active) ? name : active);
                }
                ((AlertDialog) fourth).dismiss();
                ((p.a_2) fifth).a();
                return;
            }
            // Any kind other than 0, 1 or 3 fails here.
            default:
                throw new IllegalArgumentException("No DialogClickHandler2 kind " + kind);
        }
    }
}
