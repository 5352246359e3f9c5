/*
 * Click listener that captures, at construction, every value an entry dialog of TuningModulesPanel
 * needs and, on each click, passes all of them to TuningModulesPanel.showEntryDialog in the order
 * they were given. Nothing is changed after construction, so every click makes the same call.
 * Objects passed by reference, such as the two TextViews and the container, are the same instances
 * each time, and whatever state they hold when the click happens is what the dialog receives.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.core.DataSource;
import com.zalrelia.core.ModSlider;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.XdfFile;

import java.util.List;

public final class ActionClickListener implements android.view.View.OnClickListener {
    public final q.j_2 flagRef;
    public final TuningModulesPanel screen;
    public final String label;
    public final ModSlider engine;
    public final q.n_2 dialogRef;
    public final ModuleDefinition item;
    public final double threshold;
    public final boolean enabled;
    public final String title;
    public final int index;
    /**
     * Held as Object although the constructor only accepts a List; onClick casts it back to List,
     * so the cast cannot fail for a value that came through the constructor.
     */
    public final Object items;
    public final q.m_2 callback;
    public final TextView valueView;
    public final int count;
    public final boolean flagged;
    public final Double limit;
    public final String unit;
    public final boolean reverse;
    public final boolean locked;
    public final DataSource module;
    public final XdfFile panel;
    public final boolean visible;
    public final LinearLayout container;
    public final TextView labelView;
    public final q.n_2 okRef;
    public final q.n_2 cancelRef;

    /**
     * Parameters are kept in exactly the order onClick forwards them, so adding or moving one
     * means changing the fields, this constructor and the forwarding call together.
     */
    public ActionClickListener(
            q.j_2 flagRef,
            TuningModulesPanel screen,
            String label,
            ModSlider engine,
            q.n_2 dialogRef,
            ModuleDefinition item,
            double threshold,
            boolean enabled,
            String title,
            int index,
            List items,
            q.m_2 callback,
            TextView valueView,
            int count,
            boolean flagged,
            Double limit,
            String unit,
            boolean reverse,
            boolean locked,
            DataSource module,
            XdfFile panel,
            boolean visible,
            LinearLayout container,
            TextView labelView,
            q.n_2 okRef,
            q.n_2 cancelRef
    ) {
        this.flagRef = flagRef;
        this.screen = screen;
        this.label = label;
        this.engine = engine;
        this.dialogRef = dialogRef;
        this.item = item;
        this.threshold = threshold;
        this.enabled = enabled;
        this.title = title;
        this.index = index;
        this.items = items;
        this.callback = callback;
        this.valueView = valueView;
        this.count = count;
        this.flagged = flagged;
        this.limit = limit;
        this.unit = unit;
        this.reverse = reverse;
        this.locked = locked;
        this.module = module;
        this.panel = panel;
        this.visible = visible;
        this.container = container;
        this.labelView = labelView;
        this.okRef = okRef;
        this.cancelRef = cancelRef;
    }

    @Override
    public final void onClick(View view) {
        // okRef and cancelRef are read into locals before the call; they are final, so this gives
        // the same values as reading the fields directly.
        q.n_2 okRef = this.okRef;
        q.n_2 cancelRef = this.cancelRef;
        TuningModulesPanel.showEntryDialog(
                flagRef, screen, label, engine, dialogRef,
                item, threshold, enabled, title, index, (List) items, callback,
                valueView, count, flagged, limit, unit, reverse, locked,
                module, panel, visible, container, labelView,
                okRef, cancelRef
        );
    }
}
