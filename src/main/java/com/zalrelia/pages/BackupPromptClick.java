/*
 * Reports a backup choice to the owning DynoCarDialog's onSaveListener. Kind 0 passes that
 * dialog's car and any other kind passes null, whichever button index arrives, so a kind of 1 or 5
 * both report null.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;

public final class BackupPromptClick implements DialogInterface.OnClickListener {
    public final int kind;
    public final DynoCarDialog owner;

    public BackupPromptClick(DynoCarDialog dynoCarDialog, int i) {
        this.kind = i;
        this.owner = dynoCarDialog;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface _dialog, int i) {
        switch (this.kind) {
            case 0:
                DynoCarDialog dynoCarDialog = this.owner;
                dynoCarDialog.onSaveListener.b(dynoCarDialog.car);
                return;
            default:
                this.owner.onSaveListener.b(null);
                return;
        }
    }
}
