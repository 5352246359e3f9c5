/*
 * Deferred action run through a(): it first dismisses the AlertDialog held in dialogRef's b field,
 * then either opens the file as a log in the owning GraphPage (mode 0) or shares it through the
 * page's activity.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;

import app.tasks.ShareHelper;

import java.io.File;

public final class DialogDismissTask implements p.a_2 {
    public final int mode;
    public final q.n_2 dialogRef;
    public final GraphPage owner;
    public final File file;

    public DialogDismissTask(q.n_2 dialogRef, GraphPage owner, File file, int mode) {
        this.mode = mode;
        this.dialogRef = dialogRef;
        this.owner = owner;
        this.file = file;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0: {
                q.n_2 dialog = this.dialogRef;
                File file = this.file;
                // An unset b throws the Kotlin uninitialized-property exception named dlg before
                // anything else happens, so the file is neither opened nor shared.
                if (dialog.b == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) dialog.b).dismiss();
                owner.openLogFile(file);
                return kotlin.Unit.INSTANCE;
            }

            // Reached by any mode other than 0, not only 1.
            default: {
                q.n_2 dialog = this.dialogRef;
                File file = this.file;
                if (dialog.b == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) dialog.b).dismiss();
                ShareHelper.shareFile(owner.activity, file);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
