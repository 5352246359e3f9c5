package com.zalrelia.pages;

import com.zalrelia.core.BodyVariant;
import com.zalrelia.core.ChassisModel;

import java.util.ArrayList;

/**
 * A row of the dyno car dialog that opens a picker for the chassis. The argument order picks the
 * row: (chassis, dialog) is the model year, (dialog, chassis) is the body.
 */
public final class ChassisAction implements p.a_2 {
    public final boolean body;
    public final ChassisModel chassis;
    public final DynoCarDialog dialog;

    public ChassisAction(ChassisModel chassis, DynoCarDialog dialog) {
        this.body = false;
        this.chassis = chassis;
        this.dialog = dialog;
    }

    public ChassisAction(DynoCarDialog dialog, ChassisModel chassis) {
        this.body = true;
        this.chassis = chassis;
        this.dialog = dialog;
    }

    @Override
    public final Object a() {
        if (body) {
            ArrayList<String> labels = new ArrayList<>();
            for (BodyVariant variant : chassis.bodies) {
                labels.add(variant.label);
            }
            dialog.showChoices("Body", labels, new LambdaAction(dialog, chassis, 1));
        } else {
            ArrayList<Integer> years = new ArrayList<>();
            ArrayList<String> labels = new ArrayList<>();
            for (int year = chassis.years.a; year <= chassis.years.b; year++) {
                years.add(year);
                labels.add(String.valueOf(year));
            }
            dialog.showChoices("Year", labels, new OptionSelector(dialog, years));
        }
        return kotlin.Unit.INSTANCE;
    }
}
