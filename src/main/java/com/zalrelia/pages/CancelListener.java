package com.zalrelia.pages;

import android.content.DialogInterface;

/**
 * Cancel button, or backing out, of an MS45 flash confirmation: the flash is not started, so
 * Flash can be pressed again. Every kind does the same.
 */
public final class CancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    public final FlashPanel panel;
    public final int kind;

    public CancelListener(FlashPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.panel.flashInProgress = false;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.panel.flashInProgress = false;
    }
}
