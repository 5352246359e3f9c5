package com.zalrelia.ui;

import android.content.DialogInterface;

/**
 * {@link DialogInterface.OnDismissListener}, сбрасывающий статическую ссылку
 * на текущий экран при закрытии, если она всё ещё указывает на этот экран.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final ClusterScreen owner;

    public DialogDismissListener(ClusterScreen owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // The identity check keeps a later dismiss from clearing a reference that already points
        // to a newer screen.
        if (ClusterScreen.currentDialog == owner) {
            ClusterScreen.currentDialog = null;
        }
    }
}
