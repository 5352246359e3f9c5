/*
 * Steps one gauge's size down or up by a notch when a() is invoked, then re-applies the skin and
 * rebuilds the gauge editor. Size lives in three places, tried in a fixed order: the gauge's scale
 * in tenths, its span count, and, when growing only, the slot candidate's weight. When nothing can
 * change, a toast explains why and the skin is left untouched.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.Toast;

import com.zalrelia.core.Candidate;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinSettings;
import com.zalrelia.ui.ClusterView;

// Mode 0 shrinks a gauge, any other mode grows it.
public final class GaugeSizeAdjuster
implements p.a_2 {
    /**
     * 0 selects the shrink path, and every other value grows the gauge.
     */
    public final int mode;
    public final SkinSettings gauge;
    public final Candidate slotList;
    public final MainScreen owner;
    public final Skin value;
    public final DynoHelper container;
    public final LinearLayout layout;
    public final String label;
    public final q.n_2 callback;
    public final ClusterView style;

    public GaugeSizeAdjuster(SkinSettings skinSettings, Candidate candidate, MainScreen dashboardPage, Skin skin, LinearLayout linearLayout, DynoHelper dynoHelper, q.n_2 ref, String string, ClusterView clusterView, int n) {
        this.mode = n;
        this.gauge = skinSettings;
        this.slotList = candidate;
        this.owner = dashboardPage;
        this.value = skin;
        this.layout = linearLayout;
        this.container = dynoHelper;
        this.callback = ref;
        this.label = string;
        this.style = clusterView;
    }

    @Override
    public final Object a() {
        switch (this.mode) {
            case 0: {
                SkinSettings skinSettings = this.gauge;
                int n;
                // scale down first, then give up a span
                if (skinSettings.scale > 0.51) {
                    // Rounding to one decimal after each step keeps repeated tenths from drifting.
                    // For example, 0.6 becomes 0.5, and 0.5 is not above the 0.51 threshold, so
                    // the next press moves on to the span count.
                    skinSettings.scale = Math.round((skinSettings.scale - 0.1) * 10) / 10.0;
                } else if (this.slotList.hits.size() > 1 && (n = skinSettings.count) > 1) {
                    skinSettings.count = n - 1;
                } else {
                    Toast.makeText(this.owner.activity, "That's as small as it goes", 0).show();
                    return kotlin.Unit.INSTANCE;
                }
                // Reached only after something changed, so the skin is re-applied and the editor
                // rebuilt to show the new size.
                this.owner.applySkin(this.value, null);
                MainScreen.refreshGaugeEditor(this.layout, this.owner, this.container, this.callback, this.label, this.style, this.value);
                return kotlin.Unit.INSTANCE;
            }
            default: {
                SkinSettings skinSettings = this.gauge;
                Candidate candidate = this.slotList;
                int n;
                // scale up first, then take another span, then widen the slot
                if (skinSettings.scale < 0.99) {
                    // 0.9 steps to 1.0 and stops there, since 1.0 is not below 0.99. Count then
                    // grows, up to 3, under the same hits condition.
                    skinSettings.scale = Math.round((skinSettings.scale + 0.1) * 10) / 10.0;
                } else if (candidate.hits.size() > 1 && (n = skinSettings.count) < 3) {
                    skinSettings.count = n + 1;
                } else if (candidate.weight < 2.19) {
                    // Weight rises by 0.15 but is clamped at 2.2: for example, 2.15 becomes 2.2,
                    // and since 2.2 is not below 2.19 the next press shows the toast.
                    candidate.weight = Math.min(2.2, candidate.weight + 0.15);
                } else {
                    Toast.makeText(this.owner.activity, "Already as big as it fits: remove or move the gauges next to it to free up room", 0).show();
                    return kotlin.Unit.INSTANCE;
                }
                this.owner.applySkin(this.value, null);
                MainScreen.refreshGaugeEditor(this.layout, this.owner, this.container, this.callback, this.label, this.style, this.value);
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
