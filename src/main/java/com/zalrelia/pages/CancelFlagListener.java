/*
 * Dialog cancel listener that sets busy back to false on the M3FlashPage it was built with. Every
 * variant value, including unknown ones, takes the same action.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

public final class CancelFlagListener implements DialogInterface.OnCancelListener {
    public final int variant;
    public final M3FlashPage page;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // The variant only picks a case label here, and no branch reads the dialog argument.
        switch (this.variant) {
            case 0:
                this.page.busy = false;
                return;
            case 1:
                this.page.busy = false;
                return;
            case 2:
                this.page.busy = false;
                return;
            default:
                this.page.busy = false;
                return;
        }
    }

    public CancelFlagListener(M3FlashPage m3FlashPage, int i) {
        this.variant = i;
        this.page = m3FlashPage;
    }
}
