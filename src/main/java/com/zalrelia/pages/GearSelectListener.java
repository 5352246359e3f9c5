/*
 * Reacts to a gear picked in a pull's dropdown by turning the spinner position into a gear number
 * and writing it to the pull. It saves the gear in a JSON map in preferences, reruns the pull, and
 * rebuilds that row and the row state around it. The shared selection set loses the row when the
 * rerun leaves the pull without a run. The rebuild order is fixed: buildPullRow for this row, then
 * highlights across all rows, then the callback for every other row.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.AdapterView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.Run;

import runtime.Holder;

import selectedCategory.Callback;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONObject;

/** Listener for a per-pull gear dropdown. */
public final class GearSelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * Number of leading dropdown entries that come before gear 1.
     */
    public final int offset;
    public final Pull car;
    public final DynoHelper monitor;
    public final LogDefinition detector;
    public final DeviceSession session;
    public final LinkedHashSet selection;
    public final int row;
    public final ArrayList mains;
    public final ArrayList forwards;
    public final q.n_2 bindCallbackRef;
    public final q.n_2 bindRowRef;

    public GearSelectListener(int offset, Pull car, DynoHelper monitor, LogDefinition detector,
            DeviceSession session, LinkedHashSet selection, int row, ArrayList mains, ArrayList forwards,
            q.n_2 bindCallbackRef, q.n_2 bindRowRef) {
        this.offset = offset;
        this.car = car;
        this.monitor = monitor;
        this.detector = detector;
        this.session = session;
        this.selection = selection;
        this.row = row;
        this.mains = mains;
        this.forwards = forwards;
        this.bindCallbackRef = bindCallbackRef;
        this.bindRowRef = bindRowRef;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View v, int position, long id) {
        try {
            // With offset 1, position 0 gives gear 0 and is ignored, and position 3 gives gear 3.
            int gear = position + 1 - this.offset;
            if (gear >= 1) {
                Pull car = this.car;
                Integer current = car.gear;
                // Picking the gear the pull already has does nothing once the pull has a run; a
                // pull without a run is recomputed even for the same gear.
                if (current == null || current.intValue() != gear || car.run == null) {
                    car.gear = gear;
                    car.edited = true;
                    String fallback = "{}";
                    DynoHelper monitor = this.monitor;
                    MainActivity act = (MainActivity) monitor.host;
                    JSONObject json;
                    try {
                        String stored = act.getPrefs().getString("dynoGears", "{}");
                        // A missing value reads as "{}", and a stored string that fails to parse
                        // starts a fresh object, which drops the gears saved before.
                        json = new JSONObject(stored != null ? stored : fallback);
                    } catch (Exception e) {
                        json = new JSONObject();
                    }
                    LogDefinition detector = this.detector;
                    // The key comes from pullKey, so choosing again for the same pull overwrites
                    // its entry instead of adding a new one.
                    json.put(DynoHelper.pullKey(detector, car), gear);
                    act.getPrefs().edit().putString("dynoGears", json.toString()).apply();
                    DeviceSession session = this.session;
                    DynoHelper.runPull(detector, car, session);
                    Run engine = car.run;
                    int row = this.row;
                    LinkedHashSet selection = this.selection;
                    if (engine == null) {
                        // The row is unselected when the rerun left the pull without a run.
                        selection.remove(row);
                    }
                    ArrayList mains = this.mains;
                    ArrayList forwards = this.forwards;
                    q.n_2 bindCallbackRef = this.bindCallbackRef;
                    q.n_2 bindRowRef = this.bindRowRef;
                    DynoHelper.buildPullRow(mains, forwards, monitor, session, detector, selection, bindCallbackRef,
                            bindRowRef, row);
                    DynoHelper.updateRowHighlights(mains, bindCallbackRef, selection, forwards, monitor);
                    int size = mains.size();
                    // Every row except the one rebuilt above is passed by index to the callback
                    // held in bindRowRef.
                    for (int i = 0; i < size; i++) {
                        if (i != row) {
                            ((p.l_2) bindRowRef.b).b(Integer.valueOf(i));
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}

    // JSONObject.put declares a checked exception; rethrow it unchanged.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
