package com.zalrelia.pages;

import android.content.DialogInterface;

/** Dialog button that runs an action. kind 0: "No correction" on the weather dialog applies no weather (null). */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final p.l_2 action;

    public DialogButtonListener(int kind, p.l_2 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        action.b(null);
    }
}
