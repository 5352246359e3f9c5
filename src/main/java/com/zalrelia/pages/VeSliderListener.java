/*
 * Previews a custom gauge theme built from the slider position while the user drags, then on
 * release applies it again with true as the last argument and rebuilds the cluster settings panel.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalrelia.ui.ClusterView;

import functions.ResultAction;

public final class VeSliderListener implements SeekBar.OnSeekBarChangeListener {
    public final MainScreen activity;
    public final ClusterView set;
    public final LinearLayout obj;
    public final ResultAction callback;

    public VeSliderListener(LinearLayout linearLayout, MainScreen mainScreen, ClusterView clusterView, ResultAction resultAction) { this.activity = mainScreen; this.set = clusterView; this.obj = linearLayout; this.callback = resultAction; }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only user drags trigger a preview; progress set from code is ignored.
        if (z) {
            MainScreen.applyGaugeTheme(this.activity, this.set, this.obj, this.callback, MainScreen.createCustomTheme(this.activity, i), false);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The theme is previewed live while dragging, with false as the last argument; it is saved
        // and the full settings panel is rebuilt only on release.
        MainScreen.applyGaugeTheme(this.activity, this.set, this.obj, this.callback, MainScreen.createCustomTheme(this.activity, seekBar.getProgress()), true);
        // Runs after the final apply so the rebuilt panel reflects the saved theme.
        MainScreen.populateClusterSettings(this.obj, this.activity, this.set, this.callback);
    }
}
