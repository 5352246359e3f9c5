/*
 * Click listener that forwards every click to the stored action by calling its a(), whatever view
 * was clicked.
 */
package com.zalrelia.ui;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int actionIndex;

    public final p.a_2 action;

    public ActionClickListener(int actionIndex, p.a_2 action) {
        this.actionIndex = actionIndex;
        this.action = action;
    }

    @Override
    public final void onClick(View it) {
        action.a();
    }
}
