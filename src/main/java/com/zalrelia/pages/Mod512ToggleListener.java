package com.zalrelia.pages;

import android.view.View;

/**
 * Toggles the remembered open state of the 512 module section and refreshes the list.
 */
public final class Mod512ToggleListener implements View.OnClickListener {
    public final TuningModulesPanel screen;
    public final boolean open;

    public Mod512ToggleListener(TuningModulesPanel tuningModulesPanel, boolean open) {
        this.screen = tuningModulesPanel;
        this.open = open;
    }

    @Override
    public final void onClick(View view) {
        TuningModulesPanel screen = this.screen;
        // Writes the opposite of the state captured at construction, so a second click on the same
        // listener writes the same value again.
        screen.activity.getPrefs().edit().putBoolean("mod512Open", !this.open).apply();
        screen.refresh();
    }
}
