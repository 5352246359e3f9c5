/*
 * a() runs the action for kind against the shared ClusterScreen, driving its plot flags,
 * SharedPreferences and its redraw and reload methods. Kinds 2, 3 and any kind outside 0 to 3 each
 * flip one boolean, store it and then redraw.
 */
package com.zalrelia.ui;

import com.zalrelia.core.TuneUtil;

/** Menu actions of the plot screen, one per [kind]: pick the channel to plot against, reload,
 * or toggle and persist the WOT, shift and gear overlays. */
public final class MenuAction implements p.a_2 {
    public final int kind;
    public final ClusterScreen owner;

    public MenuAction(ClusterScreen owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object a() {
        switch (kind) {
            case 0 -> {
                // A one-item list holding the current plotValue is passed as the selection, and
                // IdListCallback(owner, 0) is handed over for the result.
                owner.showChoice(
                        "Plot against",
                        true,
                        TuneUtil.singleList(owner.plotValue),
                        new IdListCallback(owner, 0)
                );
            }
            case 2 -> {
                // The flag is flipped in memory first, so redraw sees it at once; apply() writes
                // the preference asynchronously.
                owner.plotWot = !owner.plotWot;
                owner.prefs.edit().putBoolean("xyWot", owner.plotWot).apply();
                owner.redraw();
            }
            case 3 -> {
                owner.plotShifts = !owner.plotShifts;
                owner.prefs.edit().putBoolean("xyShifts", owner.plotShifts).apply();
                owner.redraw();
            }
            case 1 -> owner.reload();
            // Any kind other than 0 to 3 toggles the gear overlay, stored under the key xyGear.
            default -> {
                owner.plotGear = !owner.plotGear;
                owner.prefs.edit().putBoolean("xyGear", owner.plotGear).apply();
                owner.redraw();
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
