/*
 * Function0 callback that applies new unit choices to the dash cluster. It reports the chosen
 * index, rebuilds the unit settings rows, and then reads the boost, speed and temperature units
 * from the three holders. It saves them to preferences under clBoost, clSpeed and clTemp, puts
 * them on the cluster view and refreshes the screen's dependent state.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.DashCluster;
import com.zalrelia.ui.DashCluster$SpeedUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DashClusterSave implements Function0 {
    public final ClusterView units;
    public final q.n_2 boostUnit;
    public final Function1 callback;
    public final q.n_2 speedUnit;
    public final LinearLayout container;
    public final q.n_2 tempUnit;
    public final MainScreen screen;
    public final int index;

    public DashClusterSave(Function1 callback, int index, MainScreen screen, ClusterView units, q.n_2 boostUnit, q.n_2 speedUnit, q.n_2 tempUnit, LinearLayout container) {
        this.callback = callback;
        this.index = index;
        this.screen = screen;
        this.units = units;
        this.boostUnit = boostUnit;
        this.speedUnit = speedUnit;
        this.tempUnit = tempUnit;
        this.container = container;
    }

    @Override
    public final Object invoke() {
        Function1 ref = this.callback;
        int index = this.index;
        MainScreen page = this.screen;
        ClusterView item = this.units;
        q.n_2 boostRef = this.boostUnit;
        q.n_2 speedRef = this.speedUnit;
        q.n_2 tempRef = this.tempUnit;
        LinearLayout container = this.container;
        // The index goes to the callback first, and the settings rows are rebuilt before the
        // holders' b values are read, so the units saved below are read after both steps.
        ref.invoke(Integer.valueOf(index));
        MainScreen.buildUnitSettings(container, boostRef, page, item, speedRef, tempRef);
        DashCluster.BoostUnit boost = (DashCluster.BoostUnit) boostRef.b;
        DashCluster$SpeedUnit speed = (DashCluster$SpeedUnit) speedRef.b;
        DashCluster.TempUnit temp = (DashCluster.TempUnit) tempRef.b;
        // The casts above throw if a holder's b is not the expected enum type; units are stored by
        // name() and written with apply(), which returns without waiting for the disk write.
        page.activity.getPrefs().edit().putString("clBoost", boost.name()).putString("clSpeed", speed.name()).putString("clTemp", temp.name()).apply();
        item.boostUnit = boost;
        item.speedUnit = speed;
        item.tempUnit = temp;
        // resetState runs only after all three units are assigned, and the cluster is then fed the
        // screen's last live values under the new units.
        item.resetState();
        page.updateCluster(item, page.liveValues);
        // The cache is emptied before the mode-change listener and the grid rebuild run, so both
        // of them start from an empty cache.
        page.cache.clear();
        page.modeChangeListener.invoke();
        page.rebuildGrid();
        return Unit.INSTANCE;
    }
}
