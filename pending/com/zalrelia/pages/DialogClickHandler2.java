package com.zalrelia.pages;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.ui.GrowButton;

/**
 * A button of a dialog, chosen by kind. Kind 1 is the "Reset to 1" button of the log name dialog:
 * the next log starts again at 1.
 */
public final class DialogClickHandler2 implements View.OnClickListener {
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

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1: {
                q.j_2 resetFlag = (q.j_2) fifth;
                resetFlag.a = true;
                MainScreen.updateLogName((EditText) first, (TextView) second, (MainScreen) third, (GrowButton) fourth,
                        resetFlag);
                return;
            }
            default:
                throw new IllegalArgumentException("No DialogClickHandler2 kind " + kind);
        }
    }
}
