package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.ui.GrowButton;

import java.io.File;

/**
 * Click on a graph page control, chosen by kind: 3 shows or hides a pinned channel, 4 opens one of
 * the recent logs. The five-argument form (kind 1) is the "Reset to 1" button of the log name
 * dialog: the next log starts again at 1. The six-argument forms are positive buttons wired by
 * DialogShowListener2: kind 0 applies the weather-correction dialog, kind 3 (run as 5) closes a
 * typed-confirmation prompt when the text matches.
 */
public final class DialogClickHandler2 implements View.OnClickListener {
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;
    public final Object fifth;
    public final int kind;

    public DialogClickHandler2(Object first, Object second, int kind) {
        this.first = first;
        this.second = second;
        this.third = null;
        this.fourth = null;
        this.fifth = null;
        this.kind = kind;
    }

    public DialogClickHandler2(EditText input, Object second, Object third, AlertDialog dialog, Object action, int kind) {
        this.first = input;
        this.second = second;
        this.third = third;
        this.fourth = dialog;
        this.fifth = action;
        // Kind 3 of this form is not the graph page's kind 3.
        this.kind = kind == 3 ? 5 : kind;
    }

    public DialogClickHandler2(EditText nameField, TextView nextName, MainScreen page, GrowButton resetButton,
            q.j_2 resetFlag) {
        this.first = nameField;
        this.second = nextName;
        this.third = page;
        this.fourth = resetButton;
        this.fifth = resetFlag;
        this.kind = 1;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                new WeatherDialogShowListener((AlertDialog) fourth, (EditText) first, (EditText) second,
                        (DynoHelper) third, (p.l_2) fifth, 0).onClick(view);
                return;
            case 5: {
                EditText input = (EditText) first;
                String expected = (String) second;
                if (!input.getText().toString().trim().equalsIgnoreCase(expected.trim())) {
                    input.setError("Type " + expected + " to go on");
                    return;
                }
                ((AlertDialog) fourth).dismiss();
                ((p.a_2) fifth).a();
                return;
            }
            case 1: {
                q.j_2 resetFlag = (q.j_2) fifth;
                resetFlag.a = true;
                MainScreen.updateLogName((EditText) first, (TextView) second, (MainScreen) third, (GrowButton) fourth,
                        resetFlag);
                return;
            }
            case 3:
                ((GraphPage) first).toggleChannel((String) second);
                return;
            case 4:
                ((GraphPage) first).openLogFile((File) second);
                return;
            default:
                throw new IllegalArgumentException("No DialogClickHandler2 kind " + kind);
        }
    }
}
