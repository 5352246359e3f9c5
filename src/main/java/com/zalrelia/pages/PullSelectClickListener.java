/*
 * Turns the set of checked indexes into a list of Pull objects taken from pulls. That list goes to
 * a SearchFilterCallback in mode 0, together with the result holder, logs, store, pager and
 * analyzer. For one pull, the callback's b method is called with FALSE at once. For several pulls,
 * a two-item dialog comes first, and its choice is handed to a DialogClickAction that wraps the
 * callback.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.VehicleSetup;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Opens the checked pulls: a single pull directly, several after asking whether to average or compare them.
 */
public final class PullSelectClickListener implements View.OnClickListener {
    public final LinkedHashSet checked;
    public final DynoHelper helper;
    public final ArrayList pulls;
    public final q.n_2 resultHolder;
    public final LogDefinition logs;
    public final DynoCar pullStore;
    public final VehicleSetup resultPager;
    public final DeviceSession analyzer;

    public PullSelectClickListener(LinkedHashSet checked, DynoHelper helper, ArrayList pulls, q.n_2 resultHolder,
            LogDefinition logs, DynoCar pullStore, VehicleSetup resultPager, DeviceSession analyzer) {
        this.checked = checked;
        this.helper = helper;
        this.pulls = pulls;
        this.resultHolder = resultHolder;
        this.logs = logs;
        this.pullStore = pullStore;
        this.resultPager = resultPager;
        this.analyzer = analyzer;
    }

    @Override
    public final void onClick(View view) {
        Iterable checkedIndexes = this.checked;
        ArrayList list = new ArrayList<>(e.s.v0(checkedIndexes));
        // LinkedHashSet keeps insertion order, so the pulls come out in the order they were
        // checked; each index must be a valid position in pulls, or get throws.
        for (Number number : (Iterable<Number>) checkedIndexes) {
            int index = number.intValue();
            list.add((Pull) this.pulls.get(index));
        }
        // When nothing is checked, nothing happens.
        if (list.isEmpty()) {
            return;
        }
        DynoHelper helper = this.helper;
        SearchFilterCallback callback = new SearchFilterCallback(this.resultHolder, helper, this.logs, list,
                this.pullStore, this.resultPager, this.analyzer, 0);
        if (list.size() == 1) {
            callback.b(Boolean.FALSE);
            return;
        }
        // The title counts the pulls, for example 3 pulls; item 0 averages them and item 1
        // compares them.
        new AlertDialog.Builder((MainActivity) helper.context).setTitle(list.size() + " pulls")
                .setItems((CharSequence[]) new String[]{"Average them into one curve", "Compare them (one line each)"},
                new DialogClickAction(1, callback)).setNegativeButton("Cancel", null).show();
    }
}
