package com.zalrelia.pages;

import android.content.DialogInterface;

/** Cancel button of the MS45 flash confirmation: the flash is not started, so Flash can be pressed again. */
public final class CancelListener implements DialogInterface.OnClickListener {
    public final FlashPanel panel;
    public final int kind;

    public CancelListener(FlashPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.panel.setFlashInProgress(false);
    }
}
