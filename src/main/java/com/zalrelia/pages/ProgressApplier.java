/*
 * Runnable that turns a slider position into a confirm step for a tuning module through
 * showConfirmDialog. It carries every other value that call needs, captured when it was built, and
 * at run time adds only the seek bar's current progress. Two shared holders gate it: nothing
 * happens if cancelled.a or applying.a is true when it runs.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.core.DataSource;
import com.zalrelia.core.ModSlider;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.XdfFile;

public final class ProgressApplier implements Runnable {
    public final q.j_2 cancelled;
    public final q.j_2 applying;
    public final q.n_2 barRef;
    public final q.m_2 selection;
    public final TuningModulesPanel panel;
    public final ModuleDefinition module;
    public final DataSource dataSource;
    public final XdfFile xdfFile;
    public final boolean enabled;
    public final String label;
    public final TextView valueView;
    public final int position;
    public final boolean checked;
    public final Double limit;
    public final String text;
    public final boolean flag;
    public final boolean option;
    public final double amount;
    public final ModSlider slider;
    public final boolean visible;
    public final LinearLayout layout;
    public final TextView hintView;
    public final q.n_2 holder;
    public final q.n_2 target;

    /**
     * Primitive and String arguments are fixed at construction. The q.n_2 holders, views, panel
     * and slider are kept by reference, so showConfirmDialog sees whatever they contain at run
     * time.
     */
    public ProgressApplier(q.j_2 cancelled, q.j_2 applying, q.n_2 barRef, q.m_2 selection, TuningModulesPanel panel, ModuleDefinition module, DataSource dataSource, XdfFile xdfFile, boolean enabled, String label, TextView valueView, int position, boolean checked, Double limit, String text, boolean flag, boolean option, double amount, ModSlider slider, boolean visible, LinearLayout layout, TextView hintView, q.n_2 holder, q.n_2 target) {
        this.cancelled = cancelled;
        this.applying = applying;
        this.barRef = barRef;
        this.selection = selection;
        this.panel = panel;
        this.module = module;
        this.dataSource = dataSource;
        this.xdfFile = xdfFile;
        this.enabled = enabled;
        this.label = label;
        this.valueView = valueView;
        this.position = position;
        this.checked = checked;
        this.limit = limit;
        this.text = text;
        this.flag = flag;
        this.option = option;
        this.amount = amount;
        this.slider = slider;
        this.visible = visible;
        this.layout = layout;
        this.hintView = hintView;
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void run() {
        if (!this.cancelled.a) {
            q.j_2 applying = this.applying;
            if (!applying.a) {
                q.n_2 barRef = this.barRef;
                Object obj = barRef.b;
                // The bar holder is filled after construction, so running before it is set throws
                // Kotlin's uninitialized-property error for bar. The throw null is never reached,
                // because that call always throws.
                if (obj == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("bar");
                    throw null;
                }
                int progress = ((SeekBar) obj).getProgress();
                // The same applying holder checked above is passed in, along with the progress
                // just read and a constant false as the last argument.
                TuningModulesPanel.showConfirmDialog(applying, selection, panel, module, dataSource, xdfFile, enabled, label, barRef, valueView, position, checked, limit, text, flag, option, amount, slider, visible, layout, hintView, holder, target, progress, false);
            }
        }
    }
}
