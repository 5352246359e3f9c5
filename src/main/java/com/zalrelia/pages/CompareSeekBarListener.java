/*
 * Seek bar listener for one tuning module's slider. While the user drags, it turns the progress
 * into a value and refreshes the value label. When keepShape is set, it also marks the module as
 * touched and refreshes the shape row. Writes are deferred: outside a held drag, the commit
 * runnable is rescheduled 700 ms after each change, and starting a drag cancels it. Releasing the
 * thumb hands the final progress and all captured state to the owner's confirm dialog. tracking is
 * set and cleared by this listener's touch callbacks and read in onProgressChanged.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.ModSlider;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.XdfFile;

public final class CompareSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * Progress events are ignored while this holder's flag is set.
     */
    public final q.j_2 suppress;
    public final boolean keepShape;
    public final TuningModulesPanel owner;
    public final ModuleDefinition module;
    /**
     * Its flag is true from onStartTrackingTouch until onStopTrackingTouch, while the thumb is
     * held.
     */
    public final q.j_2 tracking;
    /**
     * Runnable posted on the seek bar to apply the pending value after the delay.
     */
    public final ProgressApplier commit;
    public final ModSlider slider;
    public final TextView valueText;
    public final String unit;
    public final double scale;
    public final boolean relative;
    public final q.n_2 valueRef;
    public final DataSource source;
    public final XdfFile xdf;
    public final boolean compareMode;
    public final LinearLayout shapeRow;
    public final TextView shapeText;
    public final q.n_2 shapeRef;
    public final q.m_2 changeCount;
    public final int index;
    public final Double original;
    public final String name;
    public final boolean confirmWrite;
    public final boolean linked;
    public final q.n_2 dialogRef;

    public CompareSeekBarListener(q.j_2 suppress, boolean keepShape, TuningModulesPanel owner, ModuleDefinition module,
            q.j_2 tracking, ProgressApplier commit, ModSlider slider, TextView valueText, String unit, double scale,
            boolean relative, q.n_2 valueRef, DataSource source, XdfFile xdf, boolean compareMode,
            LinearLayout shapeRow, TextView shapeText, q.n_2 shapeRef, q.m_2 changeCount, int index, Double original,
            String name, boolean confirmWrite, boolean linked, q.n_2 dialogRef) {
        this.suppress = suppress;
        this.keepShape = keepShape;
        this.owner = owner;
        this.module = module;
        this.tracking = tracking;
        this.commit = commit;
        this.slider = slider;
        this.valueText = valueText;
        this.unit = unit;
        this.scale = scale;
        this.relative = relative;
        this.valueRef = valueRef;
        this.source = source;
        this.xdf = xdf;
        this.compareMode = compareMode;
        this.shapeRow = shapeRow;
        this.shapeText = shapeText;
        this.shapeRef = shapeRef;
        this.changeCount = changeCount;
        this.index = index;
        this.original = original;
        this.name = name;
        this.confirmWrite = confirmWrite;
        this.linked = linked;
        this.dialogRef = dialogRef;
    }

    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        // Only user-driven changes count. Changes made in code (fromUser false), or made while
        // suppress is set, leave the label and the pending commit untouched.
        if (fromUser && !this.suppress.a) {
            ModSlider slider = this.slider;
            double valueAt = TuningModulesPanel.valueAt(slider, progress);
            TuningModulesPanel.updateValueText(this.valueText, this.unit, this.scale, slider, this.relative, this.valueRef,
                    this.module, this.source, this.xdf, this.compareMode, valueAt);
            if (this.keepShape) {
                TuningModulesPanel owner = this.owner;
                // The module id goes into the owner's touched set before the shape display is
                // refreshed.
                owner.touchedKeys.add(this.module.id);
                TuningModulesPanel.refreshKeepShape(this.shapeRow, owner, this.module, this.shapeText, this.shapeRef,
                        this.keepShape, this.source, this.xdf, slider, this.unit, this.relative,
                        TuningModulesPanel.valueAt(slider, progress));
            }
            // While the thumb is not held, apply the value after a short pause
            if (!this.tracking.a) {
                ProgressApplier commit = this.commit;
                // Removing before reposting keeps at most one pending commit. A burst of moves
                // therefore commits once, 700 ms after the last move.
                sb.removeCallbacks(commit);
                sb.postDelayed(commit, 700L);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar sb) {
        this.tracking.a = true;
        // Cancels any commit queued before the touch, so nothing is applied mid-drag; the release
        // callback takes over.
        sb.removeCallbacks(this.commit);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar sb) {
        // tracking is cleared first, so later user changes go back to the delayed commit.
        this.tracking.a = false;
        // The final progress is read from the bar itself. The trailing false is passed through
        // unchanged to showConfirmDialog.
        int progress = sb.getProgress();
        TuningModulesPanel.showConfirmDialog(this.suppress, this.changeCount, this.owner, this.module, this.source,
                this.xdf, this.keepShape, this.unit, this.valueRef, this.valueText, this.index, this.compareMode,
                this.original, this.name, this.confirmWrite, this.linked, this.scale, this.slider, this.relative,
                this.shapeRow, this.shapeText, this.shapeRef, this.dialogRef, progress, false);
    }
}
