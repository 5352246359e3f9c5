/*
 * No-argument Kotlin callback that dismisses its dialog and returns Unit. Mode 0 and every other
 * mode do exactly that.
 */
package com.zalrelia.pages;

import android.app.Dialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class DismissDialogAction implements Function0 {
    // Selects which of the merged bodies runs
    public final int mode;
    public final Dialog dialog;

    /**
     * The dialog is dereferenced on each invoke, so it must be non-null.
     */
    public DismissDialogAction(Dialog dialog, int i) {
        this.mode = i;
        this.dialog = dialog;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.dialog.dismiss();
                return Unit.INSTANCE;
            default:
                this.dialog.dismiss();
                return Unit.INSTANCE;
        }
    }
}
