/*
 * Dialog button listener that releases the flash page's busy flag when a button is clicked.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

public final class DismissListener2 implements DialogInterface.OnClickListener {
    public final int mode;
    public final M3FlashPage state;

    public DismissListener2(M3FlashPage state, int mode) {
        this.mode = mode;
        this.state = state;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The mode only picks a branch: all four branches clear busy the same way and ignore which
        // button was pressed.
        switch (mode) {
            case 0:
                state.busy = false;
                return;
            case 1:
                state.busy = false;
                return;
            case 2:
                state.busy = false;
                return;
            default:
                state.busy = false;
                return;
        }
    }
}
