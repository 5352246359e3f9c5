/*
 * Drives a custom skin colour from a seek bar. Each change made by the user saves the encoded
 * theme under "skin_e46_color" and notifies the screen's mode listener. Releasing the thumb
 * rebuilds the cluster settings sliders.
 */
package com.zalrelia.pages;

import android.content.SharedPreferences;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.zalrelia.core.Skin;
import com.zalrelia.ui.ClusterView;

import selectedCategory.Action;

public final class SkinColorSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MainScreen axisHolder;
    public final Skin prefsHolder;
    public final LinearLayout layout;
    public final Action callback;
    public final ClusterView view;

    public SkinColorSeekListener(MainScreen ctx, Skin prefsHolder, LinearLayout sliders, Action callback,
            ClusterView preview) {
        this.axisHolder = ctx;
        this.prefsHolder = prefsHolder;
        this.layout = sliders;
        this.callback = callback;
        this.view = preview;
    }

    @Override
    public final void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
        // Changes made in code are ignored, so setting the bar's position programmatically does
        // not overwrite the stored theme.
        if (fromUser) {
            MainScreen screen = axisHolder;
            SharedPreferences.Editor editor = screen.activity.getPrefs().edit();
            editor.putString("skin_e46_color", MainScreen.createCustomTheme(screen, progress).encode()).apply();
            screen.modeChangeListener.perform();
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seek) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seek) {
        // The sliders are rebuilt only once the drag ends, while the theme itself is saved on
        // every step.
        Action callback = this.callback;
        ClusterView view = this.view;
        MainScreen.populateClusterSettings(layout, axisHolder, view, callback);
    }
}
