/*
 * When the dialog is shown, builds either the optimize section or the swap section of a
 * SwapsDialog into the container. It then points the positive button at a ClickHandler2 that
 * carries the same sheet, holder and mode.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.LinearLayout;

import app.tasks.ClickHandler2;

public final class SheetShowListener implements DialogInterface.OnShowListener {
    public final LinearLayout container;

    public final boolean optimize;

    public final q.n_2 dialogRef;

    public final SwapsDialog sheet;

    public SheetShowListener(LinearLayout linearLayout, SwapsDialog definitions, q.n_2 ref, boolean optimize) {
        this.container = linearLayout;
        this.optimize = optimize;
        this.dialogRef = ref;
        this.sheet = definitions;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        LinearLayout container = this.container;
        // Clearing first means each show rebuilds the section instead of appending another copy.
        container.removeAllViews();
        boolean optimize = this.optimize;
        q.n_2 ref = this.dialogRef;
        SwapsDialog sheet = this.sheet;
        if (optimize) {
            SwapsDialog.fillOptimizeSection(sheet, container, ref);
        } else {
            SwapsDialog.fillSwapSection(sheet, container, ref);
        }
        // The holder's b field must contain the AlertDialog by the time it is shown, or this
        // throws naming dlg. getButton(-1) returns the positive button.
        Object dlg = ref.b;
        if (dlg != null) {
            Button applyButton = ((AlertDialog) dlg).getButton(-1);
            // The optimize flag is passed through, so the handler gets the same mode the section
            // was built for.
            applyButton.setOnClickListener(new ClickHandler2(sheet, ref, optimize, 1));
            return;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
        throw null;
    }
}
