/*
 * Click listener that dismisses the dialog it was built with. Every mode value, 0, 1 or any other,
 * reaches a dismiss call on that same dialog.
 */
package com.zalrelia.pages;

import android.app.Dialog;
import android.view.View;

public final class DialogDismissClickListener implements View.OnClickListener {
    // Selects which of the merged bodies runs
    public final int mode;
    public final Dialog dialog;

    /**
     * The dialog is dereferenced on every click, so it must not be null.
     */
    public DialogDismissClickListener(Dialog dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The mode value does not change what a click does.
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                break;
            case 1:
                Dialog dialog = this.dialog;
                dialog.dismiss();
                break;
            default:
                Dialog dialog2 = this.dialog;
                dialog2.dismiss();
                break;
        }
    }
}
