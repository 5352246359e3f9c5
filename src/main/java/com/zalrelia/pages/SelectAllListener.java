package com.zalrelia.pages;

import android.widget.CompoundButton;

import java.util.Map;

/**
 * The "Select all" switch of the reset-adaptations list: sets every item switch to its state.
 * The shared syncing flag keeps the item listeners from setting "Select all" back meanwhile.
 */
public final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    public final runtime.FlagHolder syncing;
    public final Map switches;
    public final int kind;

    public SelectAllListener(runtime.FlagHolder syncing, Map switches, int kind) {
        this.syncing = syncing;
        this.switches = switches;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        if (this.syncing.value) {
            return;
        }
        this.syncing.value = true;
        for (Object item : this.switches.values()) {
            ((CompoundButton) item).setChecked(checked);
        }
        this.syncing.value = false;
    }
}
