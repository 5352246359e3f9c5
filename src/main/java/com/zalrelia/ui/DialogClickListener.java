/*
 * Handles a tap for one of two screens, chosen by kind when the listener is built. Kind 0 treats
 * target as a FileChooser and either warns that nothing is selected or hands the selection on. Any
 * other kind treats target as a ClusterScreen and closes its dialog.
 */
package com.zalrelia.ui;

import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;
import collections.Collections2;

import java.util.Collection;
import java.util.List;

// Kind 0 hands the picked files of a FileChooser on; otherwise closes the ClusterScreen dialog.
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                FileChooser chooser = (FileChooser)this.target;
                // With nothing picked, a short toast is shown and the dialog stays open, so onPick
                // is never called with an empty list.
                if (chooser.selected.isEmpty()) {
                    Toast.makeText(chooser.activity, "Tap the logs you want first", 0).show();
                } else {
                    Collection collection = chooser.selected.values();
                    // The selected map's values become the picked list, in the order the files
                    // were first tapped.
                    List picked = Collections2.toList(collection);
                    Dialog dialog = chooser.dialog;
                    if (dialog == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("dlg");
                        throw null;
                    }
                    // The dialog is dismissed before onPick runs, so the callback works with the
                    // chooser already closed.
                    dialog.dismiss();
                    chooser.onPick.invoke((Object)picked);
                }
                return;
            }
            default: {
                ((ClusterScreen)this.target).dialog.dismiss();
                return;
            }
        }
    }

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }
}
