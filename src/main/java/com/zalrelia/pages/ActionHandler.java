package com.zalrelia.pages;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.zalrelia.core.DynoCar;
import com.zalrelia.core.VehicleStore;

/**
 * Gets the result of the dyno car dialog of the vehicle setup: the saved car, or null when it was
 * removed. The car is stored (in the active vehicle too, when there is one), put in the car box
 * and shown in the two summary lines.
 */
public final class ActionHandler implements p.l_2 {
    public final q.n_2 carRef;
    public final MainScreen screen;
    public final TextView summaryView;
    public final TextView detailView;
    public final q.n_2 ratioRef;

    public ActionHandler(q.n_2 carRef, MainScreen screen, TextView summaryView, TextView detailView, q.n_2 ratioRef) {
        this.carRef = carRef;
        this.screen = screen;
        this.summaryView = summaryView;
        this.detailView = detailView;
        this.ratioRef = ratioRef;
    }

    @Override
    public final Object b(Object obj) {
        DynoCar car = (DynoCar) obj;
        this.carRef.b = car;
        SharedPreferences prefs = this.screen.activity.getPrefs();
        if (car != null) {
            prefs.edit().putString("dynoCar", car.toJson()).apply();
        } else {
            prefs.edit().remove("dynoCar").apply();
        }
        String active = VehicleStore.getActiveVehicleName(prefs);
        if (active != null) {
            VehicleStore.saveVehicle(prefs, active);
        }
        MainScreen.showCarInfo(this.carRef, this.screen, this.summaryView, this.detailView, this.ratioRef);
        return kotlin.Unit.INSTANCE;
    }
}
