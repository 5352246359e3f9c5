/*
 * Clears the busy flag of an Ms41FlashPages when a dialog is cancelled; each kind value, 0 through
 * 2 and any other, does the same.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Ms41FlashPages dialog;

    public DialogCancelListener(Ms41FlashPages activityHolder, int i) {
        this.kind = i;
        this.dialog = activityHolder;
    }

    @Override // android.content.DialogInterface.OnCancelListener
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                // Without this the flag would stay set after the dialog is dismissed by
                // cancelling.
                this.dialog.busy = false;
                return;
            case 1:
                this.dialog.busy = false;
                return;
            case 2:
                this.dialog.busy = false;
                return;
            default:
                this.dialog.busy = false;
                return;
        }
    }
}
