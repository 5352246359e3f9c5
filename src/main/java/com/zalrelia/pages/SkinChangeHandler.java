/*
 * Handles a string picked in a gauge editor: kind 0 takes it as the new data channel of a
 * SkinSettings, any other kind as its note. Both then re-apply the skin to MainScreen and rebuild
 * the gauge editor from the same captured layout, helper, ref, current value and ClusterView, so
 * the editor shows the change.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.SkinLayout;
import com.zalrelia.core.SkinSettings;
import com.zalrelia.ui.ClusterView;

public final class SkinChangeHandler implements p.l_2 {
    public final int kind;
    public final SkinSettings selection;
    public final MainScreen screen;
    public final Skin skin;
    public final LinearLayout layout;
    public final DynoHelper header;
    public final q.n_2 scope;
    public final String current;
    public final ClusterView picker;

    public SkinChangeHandler(SkinSettings skinSettings, MainScreen mainScreen, Skin skin, LinearLayout linearLayout, DynoHelper dynoHelper, q.n_2 ref, String str, ClusterView clusterView, int i) {
        this.kind = i;
        this.selection = skinSettings;
        this.screen = mainScreen;
        this.skin = skin;
        this.layout = linearLayout;
        this.header = dynoHelper;
        this.scope = ref;
        this.current = str;
        this.picker = clusterView;
    }

    @Override // p.l_2
    public final Object b(Object obj) {
        int i = this.kind;
        String str = (String) obj;
        switch (i) {
            case 0: {
                SkinSettings skinSettings = this.selection;
                // Range bounds and label are cleared and the screen's cache entry for this id is
                // dropped, so nothing computed for the old channel carries over.
                skinSettings.channel = str;
                skinSettings.lo = null;
                skinSettings.hi = null;
                skinSettings.label = null;
                MainScreen mainScreen = this.screen;
                mainScreen.cache.remove(skinSettings.id);
                // a look the new channel can't show falls back to its default
                if (!SkinLayoutKt.looksFor(str).contains(skinSettings.look)) {
                    SkinLayout.Look defaultLook = SkinLayoutKt.defaultLook(str);
                    skinSettings.look = defaultLook;
                    // Falling back to the default look also clears enabled, and a LAMP default
                    // clears the note as well; a look the channel supports keeps both.
                    skinSettings.enabled = false;
                    if (defaultLook == SkinLayout.Look.LAMP) {
                        skinSettings.note = null;
                    }
                }
                Skin skin = this.skin;
                mainScreen.applySkin(skin, null);
                MainScreen.buildGaugeEditor(this.layout, mainScreen, this.header, this.scope, this.current, this.picker, skin);
                break;
            }
            default: {
                // Only the note changes here; channel, range and look stay as they were.
                this.selection.note = str;
                MainScreen mainScreen = this.screen;
                Skin skin = this.skin;
                mainScreen.applySkin(skin, null);
                MainScreen.buildGaugeEditor(this.layout, mainScreen, this.header, this.scope, this.current, this.picker, skin);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
