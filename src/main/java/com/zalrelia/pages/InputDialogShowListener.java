/*
 * Once an input dialog is shown, routes its positive button to a RowEditor. The RowEditor gets the
 * kind, both input fields, the Mod and the car dialog.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import com.zalrelia.core.Mod;

public final class InputDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public final Mod mod;

    public final EditText firstInput;

    public final EditText secondInput;

    public final DynoCarDialog carDialog;

    public final int kind;

    public InputDialogShowListener(int kind, AlertDialog alertDialog, EditText firstInput, EditText secondInput, Mod mod, DynoCarDialog dynoCarDialog) {
        this.kind = kind;
        this.dialog = alertDialog;
        this.mod = mod;
        this.firstInput = firstInput;
        this.secondInput = secondInput;
        this.carDialog = dynoCarDialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dlg = this.dialog;
        // This runs at show time because AlertDialog.getButton returns null before the dialog is
        // shown; -1 is DialogInterface.BUTTON_POSITIVE. Setting the button's own click listener
        // stops the dialog from dismissing itself on that press.
        Button btn = dlg.getButton(-1);
        btn.setOnClickListener(new RowEditor(this.kind, dlg, this.firstInput, this.secondInput, this.mod, this.carDialog));
    }
}
