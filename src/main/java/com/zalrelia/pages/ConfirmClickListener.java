/*
 * Forwards a dialog button click to Ms41FlashPages.resumeFlash for the stored unit. The mode fixed
 * at construction picks the flag: modes 0 and 1 pass true, and any other mode passes false. The
 * clicked button index is ignored.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

import com.zalrelia.core.UnitDescriptor;

/** Dialog click listener that hands the chosen unit back to the flash pages. */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final Ms41FlashPages controller;
    public final UnitDescriptor target;
    public final int mode;
    public ConfirmClickListener(Ms41FlashPages controller, UnitDescriptor target, int mode) {
        this.mode = mode; this.controller = controller; this.target = target;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: controller.resumeFlash(target, true); break;
            case 1: controller.resumeFlash(target, true); break;
            default: controller.resumeFlash(target, false); break;
        }
    }
}
