/*
 * When invoked, runs MainScreen.updateVehicleSummary on the owner with the stored label and value
 * views, then returns kotlin.Unit.INSTANCE.
 */
package com.zalrelia.pages;

import android.widget.TextView;

/** Refreshes the dashboard's info panel labels. */
public final class LabelUpdateTask implements p.a_2 {
    /**
     * Set at construction and used only to pick a switch branch.
     */
    public final int kind;
    public final MainScreen owner;
    public final TextView labelView;
    public final TextView valueView;
    public LabelUpdateTask(MainScreen owner, TextView labelView, TextView valueView, int kind) { this.kind = kind; this.owner = owner; this.labelView = labelView; this.valueView = valueView; }
    @Override public final Object a() {
        // Both branches make the same call with the same views, so the kind passed to the
        // constructor does not change the result.
        switch (kind) {
            case 0: {
                TextView labelView = this.labelView;
                TextView valueView = this.valueView;
                MainScreen.updateVehicleSummary(owner, labelView, valueView);
                break;
            }
            default: {
                TextView labelView = this.labelView;
                TextView valueView = this.valueView;
                MainScreen.updateVehicleSummary(owner, labelView, valueView);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
