/*
 * Function0 that changes how the tuning modules panel lists its modules and then redraws it: mode
 * 0 sets the module source, and any other mode sets the text filter.
 */
package com.zalrelia.pages;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SourceSetter implements Function0 {
    public final int mode;
    public final TuningModulesPanel settings;
    public final String source;

    public SourceSetter(TuningModulesPanel settings, String source, int mode) {
        this.mode = mode;
        this.settings = settings;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                {
                    TuningModulesPanel panel1 = this.settings;
                    String string = source;
                    panel1.modSource = string;
                    // Only the source is written to preferences, under modSource; the filter is
                    // kept only in the panel's field.
                    panel1.activity.getPrefs().edit().putString("modSource", string).apply();
                    // refresh comes after the field is set, so the panel redraws with the new
                    // value.
                    panel1.refresh();
                    break;
                }
            default:
                {
                    String str = source;
                    TuningModulesPanel panel = this.settings;
                    panel.filter = str;
                    panel.refresh();
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
