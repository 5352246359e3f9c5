/*
 * Handles a user flipping a tuning module's switch. Switching on needs the module to pass
 * checkRegistered, and shows the module's warning for confirmation when it has one. Switching off
 * is refused with a message when checkDisableWarning reports a conflict, and confirmed first when
 * the module has off-confirmation text. All other cases go straight to toggleModule with the same
 * arguments.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.CompoundButton;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.ModChecker;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.XdfFile;

import java.util.List;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final TuningModulesPanel screen;
    public final ModuleDefinition item;
    public final DataSource settings;
    public final XdfFile store;
    public final List peers;

    public ToggleListener(TuningModulesPanel screen, ModuleDefinition item, DataSource settings, XdfFile store, List peers) {
        this.screen = screen;
        this.item = item;
        this.settings = settings;
        this.store = store;
        this.peers = peers;
    }

    @Override
    public final void onCheckedChanged(CompoundButton b, boolean isOn) {
        MainActivity activity = screen.activity;

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(b, "b");
        if (isOn && !screen.checkRegistered(item)) {
            // The listener is detached before the switch is unchecked, so reverting it does not
            // re-enter this method.
            b.setOnCheckedChangeListener(null);
            b.setChecked(false);
            screen.refresh();
            return;
        }
        // For switching off, the conflict check runs before any confirmation, so a blocked module
        // never shows its off dialog.
        if (!isOn) {
            ModChecker checker = ModChecker.instance;
            String conflict = ModChecker.checkDisableWarning(item, settings, store);
            String title = item.title;
            if (conflict != null) {
                activity.showMessage("Can't switch " + title + " off", conflict);
                screen.refresh();
                return;
            }
            String confirm = item.offConfirm;
            if (confirm != null) {
                new AlertDialog.Builder(activity).setTitle("Switch " + title + " off?").setMessage(confirm).setPositiveButton("Switch it off", new DialogActionListener(item, settings, store, isOn, screen, peers, 0)).setNegativeButton("Cancel", new DialogClickAction(4, screen)).setCancelable(false).show();
                return;
            }
        }
        // Reached when switching off without confirmation text as well; isOn is false then, so
        // that case goes straight to toggleModule.
        if (isOn && item.warning != null) {
            // Both dialogs are non-cancelable, so only one of the two buttons can close them; the
            // positive listeners differ only in their last argument, 0 for off and 1 for on.
            new AlertDialog.Builder(activity).setTitle(item.title).setMessage(item.warning).setPositiveButton("Turn it on", new DialogActionListener(item, settings, store, isOn, screen, peers, 1)).setNegativeButton("Cancel", new DialogActionListener2(b, screen, 8)).setCancelable(false).show();
        } else {
            TuningModulesPanel.toggleModule(item, settings, store, isOn, screen, peers);
        }
    }
}
