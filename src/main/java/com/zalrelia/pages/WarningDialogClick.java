package com.zalrelia.pages;

import android.content.DialogInterface;

/**
 * Buttons of the MS41 flash dialogs. Kinds 1 and 2 ("Key off 10 s" after a flash that finished or
 * stopped) start the key-off countdown; every other kind is a Cancel that ends the flash flow and
 * clears busy.
 */
public final class WarningDialogClick implements DialogInterface.OnClickListener, p.a_2 {
    public final int kind;
    public final Ms41FlashPages pages;

    public WarningDialogClick(Ms41FlashPages pages, int kind) {
        this.kind = kind;
        this.pages = pages;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 1:
                this.pages.showKeyOffCountdown("Let the DME restart with its tune.", this);
                return;
            case 2:
                this.pages.showKeyOffCountdown("The unlock resets when the DME restarts.", this);
                return;
            default:
                this.pages.busy = false;
                return;
        }
    }

    /** Runs when the key is back on after the countdown: the flow ends here. */
    @Override
    public final Object a() {
        this.pages.busy = false;
        return kotlin.Unit.INSTANCE;
    }
}
