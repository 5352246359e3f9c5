/*
 * Runs one of two gauge-skin actions through a(), depending on the kind each constructor fixes.
 * Kind 0 applies the chosen GaugeTheme through MainScreen.applyGaugeTheme with its last argument
 * true. Kind 1 stores the theme's encoded form in preferences, notifies the screen's mode change
 * listener, and rebuilds the cluster settings in the container.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

import com.zalrelia.core.Skin;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GaugeTheme;

public final class SkinSelectTask implements p.a_2 {
    public final int kind;

    public final GaugeTheme theme;

    public final MainScreen screen;

    public final LinearLayout container;

    public final p.a_2 onDone;

    public final ClusterView clusterView;

    /**
     * Fixes kind 1, the save-and-refresh branch.
     */
    public SkinSelectTask(GaugeTheme picker, MainScreen mainScreen, Skin skin, LinearLayout linearLayout, p.a_2 onDone, ClusterView clusterView) {
        this.kind = 1;
        this.theme = picker;
        this.screen = mainScreen;
        this.container = linearLayout;
        this.onDone = onDone;
        this.clusterView = clusterView;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                p.a_2 done = this.onDone;
                MainScreen.applyGaugeTheme(this.screen, this.clusterView, this.container, done, this.theme, true);
                break;
            default:
                String skinValue = this.theme.encode();
                MainScreen mainScreen = this.screen;
                // apply() writes the preference to disk asynchronously but updates the in-memory
                // SharedPreferences at once, so code reading it afterwards through the same object
                // already sees the new value.
                mainScreen.activity.getPrefs().edit().putString("skin_e46_color", skinValue).apply();
                mainScreen.modeChangeListener.a();
                // Settings are repopulated only after the save and the listener call.
                MainScreen.populateClusterSettings(this.container, mainScreen, this.clusterView, this.onDone);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }

    /**
     * Fixes kind 0; the argument order differs from the other constructor, with the cluster view
     * before the container.
     */
    public SkinSelectTask(GaugeTheme picker, MainScreen mainScreen, ClusterView clusterView, LinearLayout linearLayout, p.a_2 onDone) {
        this.kind = 0;
        this.theme = picker;
        this.screen = mainScreen;
        this.clusterView = clusterView;
        this.container = linearLayout;
        this.onDone = onDone;
    }
}
