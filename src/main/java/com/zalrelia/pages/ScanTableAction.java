/*
 * No-argument callback that rechecks a formula field through DynoHelper.checkFormula. It passes on
 * the helper, log definition, formula field, list, status view, min and max fields and OK button
 * captured at construction. Mode 0, mode 1 and every other mode make the identical call and return
 * Unit.
 */
package com.zalrelia.pages;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ScanTableAction implements Function0 {
    // Selects which of the merged bodies runs
    public final int mode;
    /**
     * Only references are held, so each invoke hands checkFormula the live views and sees their
     * current text.
     */
    public final DynoHelper session;
    public final LogDefinition table;
    public final EditText input;
    /**
     * The ArrayList is passed on as the same object, so any change made to it during the check is
     * visible to every other holder of the list.
     */
    public final ArrayList list;
    public final TextView label;
    public final EditText minField;
    public final EditText maxField;
    public final Button button;

    public ScanTableAction(DynoHelper dynoHelper, LogDefinition logDefinition, EditText formulaField, ArrayList list, TextView statusView, EditText minimumField, EditText maximumField, Button okButton, int i) {
        this.mode = i;
        this.session = dynoHelper;
        this.table = logDefinition;
        this.input = formulaField;
        this.list = list;
        this.label = statusView;
        this.minField = minimumField;
        this.maxField = maximumField;
        this.button = okButton;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                DynoHelper.checkFormula(this.session, this.table, this.input, this.list, this.label, this.minField, this.maxField, this.button);
                return Unit.INSTANCE;
            case 1:
                DynoHelper.checkFormula(this.session, this.table, this.input, this.list, this.label, this.minField, this.maxField, this.button);
                return Unit.INSTANCE;
            default:
                DynoHelper.checkFormula(this.session, this.table, this.input, this.list, this.label, this.minField, this.maxField, this.button);
                return Unit.INSTANCE;
        }
    }
}
