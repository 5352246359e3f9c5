package com.zalrelia.pages;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

/**
 * One of the hue, saturation and value sliders of the colour picker: a drag writes its component
 * into the shared hsv array and redraws the swatch and the hex text.
 */
public final class HsvSliderListener implements SeekBar.OnSeekBarChangeListener {
    public final float[] hsv;
    public final int index;
    public final View swatch;
    public final q.j_2 syncing;
    public final EditText hexField;
    public final MainScreen screen;

    public HsvSliderListener(float[] hsv, int index, View swatch, q.j_2 syncing, EditText hexField, MainScreen screen) {
        this.hsv = hsv;
        this.index = index;
        this.swatch = swatch;
        this.syncing = syncing;
        this.hexField = hexField;
        this.screen = screen;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code (by the hex watcher) already matches hsv.
        if (!fromUser) {
            return;
        }
        // Hue is in degrees; saturation and value are percent on the slider and 0..1 in hsv.
        this.hsv[this.index] = this.index == 0 ? (float) progress : progress / 100.0F;
        MainScreen.updateColorPreview(this.swatch, this.syncing, this.hexField, this.screen, this.hsv, false);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
