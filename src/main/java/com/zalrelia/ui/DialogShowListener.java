/*
 * Wires the FileChooser's positive button once its dialog is shown, then refreshes the confirm
 * button.
 */
package com.zalrelia.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final FileChooser owner;

    public DialogShowListener(FileChooser owner) {
        this.owner = owner;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        FileChooser fileChooser = this.owner;
        AlertDialog alertDialog = fileChooser.dialog;
        if (alertDialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("");
            throw null;
        }
        // -1 is DialogInterface.BUTTON_POSITIVE; getButton has no button to return before the
        // dialog is shown, so this wiring belongs in onShow.
        alertDialog.getButton(-1).setOnClickListener(new DialogClickListener(0, fileChooser));
        fileChooser.updateConfirmButton();
    }
}
