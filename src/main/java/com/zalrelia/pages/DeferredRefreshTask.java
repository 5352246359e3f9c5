/*
 * Captures a panel, its views and a holder so that a later run() can pass them to
 * DynoPullPanel.render. Every field is final, so each run renders with the same objects.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.ui.TextFitLinearLayout;

public final class DeferredRefreshTask implements Runnable {
    public final int kind;
    public final LinearLayout container;
    public final TextView labelView;
    public final TextView valueView;
    public final DynoPullPanel owner;
    public final TextFitLinearLayout slot;
    public final q.n_2 dialogHolder;
    public DeferredRefreshTask(int kind, LinearLayout container, TextView labelView, TextView valueView, DynoPullPanel owner, TextFitLinearLayout slot, q.n_2 dialogHolder) {
        this.kind = kind;
      this.slot = slot;
      this.owner = owner;
      this.container = container;
      this.labelView = labelView;
      this.valueView = valueView;
      this.dialogHolder = dialogHolder;
   }

    // Every kind runs the same panel refresh.
    @Override
    public void run() {
        switch (kind) {
            case 0:
                // render takes slot and owner first, ahead of the container and the two text
                // views, which is not the order in which the fields are declared.
                DynoPullPanel.render(slot, owner, container, labelView, valueView, dialogHolder);
                return;
            case 1:
                DynoPullPanel.render(slot, owner, container, labelView, valueView, dialogHolder);
                return;
            default:
                DynoPullPanel.render(slot, owner, container, labelView, valueView, dialogHolder);
                return;
        }
    }
}
