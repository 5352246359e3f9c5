package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;

/**
 * The pick-a-car dialog starts with its confirm buttons off; ModeDialogListener turns them on once
 * a car is picked.
 */
public final class CarPickShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;

    public CarPickShowListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        // The neutral button is only there when the keep-my-tune choice was offered.
        Button neutral = this.dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (neutral != null) {
            neutral.setEnabled(false);
        }
    }
}
