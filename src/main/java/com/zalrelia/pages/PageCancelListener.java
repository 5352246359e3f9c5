/*
 * Cancel handler that reads its target as a FlashPage for kind 0 and as a GaugeTheme for any other
 * kind.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.widget.Switch;

import com.zalrelia.ui.GaugeTheme;
import com.zalrelia.ui.ThemePalette;

/**
 * Dialog cancel handler: re-checks the backup switch, or restores the gauge theme
 * that was active before the colour dialog opened.
 */
public final class PageCancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public PageCancelListener(int kind,Object target) { this.kind = kind; this.target = target; }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        int columns = kind;
        Object texts = target;
        switch (columns) {
            // Re-checks the backup switch on cancel, and throws instead if the switch was never
            // initialised.
            case 0:
                Switch sw = ((FlashPage)texts).backupSwitch;
                if (sw == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("backupSw");
                    throw null;
                } else {
                    sw.setChecked(true);
                    break;
                }
            default:
                // Reapplies the theme given at construction, which the colour dialog passes as the
                // theme active when it opened.
                GaugeTheme baseTheme = (GaugeTheme)texts;
                ThemePalette.applyTheme(baseTheme);
        }
    }
}
