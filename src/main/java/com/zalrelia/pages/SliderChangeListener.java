/*
 * Turns slider positions into a value from min, step and max, and shows that value as the user
 * moves the slider. User changes made without dragging are applied after 700 ms of quiet through
 * delayedApply. A drag commits its final position once, when it ends. While ignoreChanges is set,
 * progress callbacks are not handled.
 */
package com.zalrelia.pages;

import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneParam;

public final class SliderChangeListener implements SeekBar.OnSeekBarChangeListener {
    public final q.j_2 ignoreChanges;
    /**
     * True between the start and the end of a drag. It keeps the delayed apply from being
     * scheduled mid-drag.
     */
    public final q.j_2 tracking;
    public final SeekProgressRunnable delayedApply;
    public final TuneParam range;
    public final TextView valueLabel;
    public final q.m_2 state;
    public final FileLoader helper;
    public final TuneData2 target;
    public final SeekBar bar;

    public SliderChangeListener(q.j_2 ignoreChanges, q.j_2 tracking, SeekProgressRunnable delayedApply, TuneParam tuneParam, TextView textView, q.m_2 state, FileLoader helper, TuneData2 tuneData2, SeekBar seekBar) {
        this.ignoreChanges = ignoreChanges;
        this.tracking = tracking;
        this.delayedApply = delayedApply;
        this.range = tuneParam;
        this.valueLabel = textView;
        this.state = state;
        this.helper = helper;
        this.target = tuneData2;
        this.bar = seekBar;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only changes from the user are handled, and only while ignoreChanges is false.
        if (z && !this.ignoreChanges.a) {
            // With min 0, step 0.5 and progress 7, the value is 3.5. The cap at max stops the last
            // step from overshooting the range.
            double min = Math.min(this.range.min + (((double) i) * this.range.step), this.range.max);
            FileLoader.showValue(this.valueLabel, this.range, min);
            // Changes made without dragging are applied after a short pause.
            if (!this.tracking.a) {
                // Removing and re-posting restarts the 700 ms wait on each change, so only the
                // last change in a burst is applied.
                seekBar.removeCallbacks(this.delayedApply);
                seekBar.postDelayed(this.delayedApply, 700L);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        this.tracking.a = true;
        // A drag takes over from any pending delayed apply; the value is committed when the drag
        // ends.
        seekBar.removeCallbacks(this.delayedApply);
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        this.tracking.a = false;
        // The bar's final progress is committed once, using the same shared state and flags that
        // the delayed apply sees.
        FileLoader.commitValue(this.ignoreChanges, this.state, this.helper, this.range, this.target, this.bar, this.valueLabel, seekBar.getProgress());
    }
}
