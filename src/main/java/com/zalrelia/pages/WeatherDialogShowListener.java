package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Weather;

/**
 * Wires the Apply button of the weather-correction dialog once it is shown: reads the outside
 * temperature and air pressure (F / inHg in imperial units), hands a Weather to the apply action
 * and closes the dialog. A field that is not a number gets an error and the dialog stays open.
 */
public final class WeatherDialogShowListener implements DialogInterface.OnShowListener, View.OnClickListener {
    public final AlertDialog dialog;
    public final EditText tempInput;
    public final EditText pressureInput;
    public final DynoHelper helper;
    public final p.l_2 apply;
    public final int kind;

    public WeatherDialogShowListener(AlertDialog dialog, EditText tempInput, EditText pressureInput, DynoHelper helper,
            p.l_2 apply, int kind) {
        this.dialog = dialog;
        this.tempInput = tempInput;
        this.pressureInput = pressureInput;
        this.helper = helper;
        this.apply = apply;
        this.kind = kind;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        // -1 is DialogInterface.BUTTON_POSITIVE.
        dialog.getButton(-1).setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        Double temp = readNumber(tempInput);
        Double pressure = readNumber(pressureInput);
        if (temp == null || pressure == null) {
            return;
        }
        boolean imperial = helper.isImperial();
        double tempC = imperial ? (temp - 32.0) * 5.0 / 9.0 : temp;
        // inHg back to kPa, the inverse of the 0.2953 the dialog shows it with.
        double baroKpa = imperial ? pressure / 0.2953 : pressure;
        apply.b(new Weather(tempC, baroKpa));
        dialog.dismiss();
    }

    public static Double readNumber(EditText input) {
        String text = input.getText().toString().trim().replace(',', '.');
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            input.setError("Enter a number");
            return null;
        }
    }
}
