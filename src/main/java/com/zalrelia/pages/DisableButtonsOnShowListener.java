package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Disables the positive and, if present, the neutral button once the dialog is shown.
 */
public final class DisableButtonsOnShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public DisableButtonsOnShowListener(AlertDialog alertDialog) {
        this.dialog = alertDialog;
    }

    /**
     * Buttons exist only once the dialog is shown. The positive button must be set, because only
     * the neutral one is null-checked.
     */
    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialog = this.dialog;
        dialog.getButton(-1).setEnabled(false);
        View button = dialog.getButton(-3);
        if (button != null) {
            button.setEnabled(false);
        }
    }
}
