/*
 * Runs one edit on a single gauge of a MainScreen's skin, chosen by kind, and keeps the gauge
 * editor in step. Kinds 0 and 3 open a channel picker, and a SkinChangeHandler built from the same
 * captured arguments applies the choice. Kinds 1, 2 and the default change the SkinSettings
 * directly, re-apply the skin, then rebuild the editor into container.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinSettings;
import com.zalrelia.ui.ClusterView;

/** Actions of the gauge editor card; {@code kind} picks which one runs. */
public final class GaugeToggleAction implements p.a_2 {
    public final int kind;
    public final SkinSettings gauge;
    public final LinearLayout container;
    public final MainScreen host;
    public final DynoHelper context;
    public final String label;
    public final q.n_2 holder;
    public final Skin slot;
    public final ClusterView target;

    /**
     * The two constructors take the same values in different orders: the first starts with the
     * SkinSettings, the second with the MainScreen. Both fill every field identically.
     */
    public GaugeToggleAction(SkinSettings skinSettings, MainScreen dashboardPage, Skin skin, LinearLayout linearLayout, DynoHelper dynoHelper, q.n_2 ref, String str, ClusterView clusterView, int i) {
        this.kind = i;
        this.gauge = skinSettings;
        this.host = dashboardPage;
        this.slot = skin;
        this.container = linearLayout;
        this.context = dynoHelper;
        this.holder = ref;
        this.label = str;
        this.target = clusterView;
    }

    public GaugeToggleAction(MainScreen dashboardPage, SkinSettings gauge, Skin skin, LinearLayout container, DynoHelper context, q.n_2 holder, String label, ClusterView clusterView, int i) {
        this.kind = i;
        this.host = dashboardPage;
        this.gauge = gauge;
        this.slot = skin;
        this.container = container;
        this.context = context;
        this.holder = holder;
        this.label = label;
        this.target = clusterView;
    }

    @Override
    public final Object a() {
        int i = this.kind;
        ClusterView clusterView = this.target;
        String str = this.label;
        q.n_2 ref = this.holder;
        DynoHelper dynoHelper = this.context;
        LinearLayout linearLayout = this.container;
        Skin skin = this.slot;
        MainScreen dashboardPage = this.host;
        SkinSettings skinSettings = this.gauge;
        switch (i) {
            case 0:
                String resolveSkinText = skinSettings.channel;
                // The picker opens with the gauge's current channel passed through
                // resolveSkinText, and the handler with kind 0 applies the choice. The 4 is passed
                // to pickGaugeChannel as given.
                MainScreen.pickGaugeChannel(dashboardPage, "Show in this gauge", dashboardPage.resolveSkinText(resolveSkinText), new SkinChangeHandler(skinSettings, dashboardPage, skin, linearLayout, dynoHelper, ref, str, clusterView, 0), 4);
                break;
            case 1:
                // Clears lo, label and hi together. applySkin then runs before buildGaugeEditor,
                // so the dial and the rebuilt editor both show the cleared values.
                skinSettings.lo = null;
                skinSettings.label = null;
                skinSettings.hi = null;
                dashboardPage.applySkin(skin, null);
                MainScreen.buildGaugeEditor(linearLayout, dashboardPage, dynoHelper, ref, str, clusterView, skin);
                break;
            case 2:
                // Toggles the gauge; the same apply-then-rebuild order follows so the editor shows
                // the new state.
                skinSettings.enabled = !skinSettings.enabled;
                dashboardPage.applySkin(skin, null);
                MainScreen.buildGaugeEditor(linearLayout, dashboardPage, dynoHelper, ref, str, clusterView, skin);
                break;
            case 3:
                String str2 = skinSettings.note;
                // With no note set, the picker gets null as its current value. The handler with
                // kind 1 applies the choice.
                String resolveSkinText2 = str2 != null ? dashboardPage.resolveSkinText(str2) : null;
                dashboardPage.showChannelPicker("Small gauge inside the dial", resolveSkinText2, false, new SkinChangeHandler(skinSettings, dashboardPage, skin, linearLayout, dynoHelper, ref, str, clusterView, 1));
                break;
            default:
                // Clears the value that kind 3's picker sets, then applies and rebuilds the same
                // way.
                skinSettings.note = null;
                dashboardPage.applySkin(skin, null);
                MainScreen.buildGaugeEditor(linearLayout, dashboardPage, dynoHelper, ref, str, clusterView, skin);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
