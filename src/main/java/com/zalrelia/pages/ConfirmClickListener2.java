/*
 * Dialog button handler that carries the whole state of one slider edit and, when clicked, passes
 * it to TuningModulesPanel.updateSliderView. The constructor only stores its seventeen arguments.
 * onClick sets the a flag on pending to false, then forwards every other field to that static
 * method, so the slider, its text view and the module, source and XDF context are updated
 * together.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.widget.TextView;

import com.zalrelia.core.DataSource;
import com.zalrelia.core.ModSlider;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.XdfFile;

public final class ConfirmClickListener2 implements DialogInterface.OnClickListener {
    public final q.j_2 pending;
    public final q.n_2 valueRef;
    public final q.m_2 positionRef;
    public final TextView valueView;
    public final int steps;
    public final boolean integral;
    public final Double initialValue;
    public final String unit;
    public final String title;
    public final boolean clampMin;
    public final boolean clampMax;
    public final double scale;
    public final ModSlider slider;
    public final boolean readOnly;
    public final ModuleDefinition module;
    public final DataSource source;
    public final XdfFile xdf;

    public ConfirmClickListener2(q.j_2 pending, q.n_2 valueRef, q.m_2 positionRef, TextView valueView, int steps, boolean integral, Double initialValue, String unit, String title, boolean clampMin, boolean clampMax, double scale, ModSlider slider, boolean readOnly, ModuleDefinition module, DataSource source, XdfFile xdf) {
        this.pending = pending;
        this.valueRef = valueRef;
        this.positionRef = positionRef;
        this.valueView = valueView;
        this.steps = steps;
        this.integral = integral;
        this.initialValue = initialValue;
        this.unit = unit;
        this.title = title;
        this.clampMin = clampMin;
        this.clampMax = clampMax;
        this.scale = scale;
        this.slider = slider;
        this.readOnly = readOnly;
        this.module = module;
        this.source = source;
        this.xdf = xdf;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // The flag is cleared before the update call, so it is already false while
        // updateSliderView runs.
        this.pending.a = false;
        // The arguments must stay in updateSliderView's parameter order, because several
        // neighbouring parameters share a type and a swap would still compile.
        TuningModulesPanel.updateSliderView(this.valueRef, this.positionRef, this.valueView, this.steps, this.integral, this.initialValue, this.unit, this.title, this.clampMin, this.clampMax, this.scale, this.slider, this.readOnly, this.module, this.source, this.xdf);
    }
}
