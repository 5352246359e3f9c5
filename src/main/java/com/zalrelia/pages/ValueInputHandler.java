package com.zalrelia.pages;

import com.zalrelia.core.BodyVariant;
import com.zalrelia.core.ChassisModel;
import com.zalrelia.core.DynoCar;

/**
 * Values the dyno car dialog takes in. Kind 0 gets the position picked in the chassis list, kind 1
 * the driver weight typed in and kind 2 the scale weight typed in, both in the dialog's unit.
 */
public final class ValueInputHandler implements p.l_2 {
    public final DynoCarDialog dialog;
    public final int kind;

    public ValueInputHandler(DynoCarDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final Object b(Object value) {
        DynoCar car = dialog.car;
        switch (kind) {
            case 0: {
                ChassisModel chassis = (ChassisModel) DynoCar.chassisModels.get((Integer) value);
                // The year and body stay when the new chassis has them; otherwise its last year and
                // first body are taken. The engine goes back to the one the body comes with.
                Integer year = car.year != null && car.year >= chassis.years.a && car.year <= chassis.years.b
                        ? car.year : Integer.valueOf(chassis.years.b);
                String body = chassis.bodies.get(0).id;
                for (BodyVariant variant : chassis.bodies) {
                    if (variant.id.equals(car.body)) {
                        body = variant.id;
                    }
                }
                dialog.car = DynoCar.copy(car, chassis.id, year, body, false, null, false, 0.0, null, null, null, 992);
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                Double lb = toLb((String) value);
                if (lb != null) {
                    dialog.car = DynoCar.copy(car, null, null, null, false, null, false, lb, null, null, null, 959);
                    dialog.refreshSummary();
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                Double lb = toLb((String) value);
                if (lb != null && car.scaleLb != null) {
                    dialog.car = DynoCar.copy(car, null, null, null, false, null, false, 0.0, null, null, lb, 511);
                    dialog.refreshSummary();
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }

    /** The typed number in lb, or null when it isn't a number of zero or more. */
    public final Double toLb(String text) {
        double number;
        try {
            number = Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
        if (number < 0.0 || Double.isNaN(number)) {
            return null;
        }
        return dialog.imperial ? number : number / 0.45359237;
    }
}
