/*
 * This is a no-argument p.a_2 callback that works in a fixed order. It removes a channel through
 * SkinLayoutKt, reapplies the gauge's skin through the MainScreen controller, and dismisses the
 * dialog. The dialog is read from resultRef2 only when a() runs, so that holder must be filled
 * before the callback fires.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.Skin;

/**
 * Removes the channel called name, updates the gauge and dismisses the dialog. Only caseIndex 0
 * also drops name from the page's cache.
 */
public final class DialogDismissTask2 implements p.a_2 {
    public final int caseIndex;
    public final MainScreen controller;
    /**
     * Despite the name, this holds the gauge Skin that applySkin gets after the channel is
     * removed.
     */
    public final Skin resultRef;
    public final q.n_2 resultRef2;
    public final DynoHelper session;
    public final String name;

    public DialogDismissTask2(DynoHelper session, String name, MainScreen controller, Skin gauge, q.n_2 dialogRef, int caseIndex) {
        this.caseIndex = caseIndex;
        this.session = session;
        this.name = name;
        this.controller = controller;
        this.resultRef = gauge;
        this.resultRef2 = dialogRef;
    }

    @Override
    public final Object a() {
        switch (this.caseIndex) {
            case 0: {
                SkinLayoutKt.removeChannel(this.session, this.name);
                this.controller.cache.remove(this.name);
                this.controller.applySkin(this.resultRef, null);
                Object dialog = this.resultRef2.b;
                // An unset holder throws Kotlin's uninitialized-property error for dlg, but only
                // after the channel is already removed and the skin reapplied. Those changes stay
                // in place even though the dialog stays open.
                if (dialog == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                break;
            }
            // Any caseIndex other than 0 runs this branch, which leaves the controller's cache
            // alone.
            default: {
                SkinLayoutKt.removeChannel(this.session, this.name);
                this.controller.applySkin(this.resultRef, null);
                Object dialog = this.resultRef2.b;
                if (dialog == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) dialog).dismiss();
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
