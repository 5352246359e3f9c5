/*
 * Once the dialog is shown, this replaces the default click handling of its positive button with a
 * DialogButtonListener (selector 4) that gets the result holder, the controller and the dialog
 * holder. The dialog is read from dialogRef only when onShow runs, so the holder must be filled
 * before the dialog appears.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;

import common.DialogButtonListener;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final MainScreen controller;
    public final q.n_2 dialogRef;
    public final q.n_2 resultRef;

    public DialogShowListener(q.n_2 dialogRef, q.n_2 resultRef, MainScreen controller) {
        this.dialogRef = dialogRef;
        this.resultRef = resultRef;
        this.controller = controller;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        q.n_2 dialogRef = this.dialogRef;
        Object dialog = dialogRef.b;
        // An unset holder raises Kotlin's uninitialized-property error for dlg instead of a plain
        // NullPointerException.
        if (dialog == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
            throw null;
        }
        // -1 is the positive button
        ((AlertDialog) dialog).getButton(-1).setOnClickListener(new DialogButtonListener(this.resultRef, this.controller, dialogRef, 4));
    }
}
