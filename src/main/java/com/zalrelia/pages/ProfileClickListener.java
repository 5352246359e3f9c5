/*
 * Click handler for one module choice in the tuning modules panel. It acts only when allowed is
 * false and the choice passes the access test. A module with a warning then gets a confirm dialog,
 * and a module without one is applied at once through TuningModulesPanel.applyChoice.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;

import com.zalrelia.core.DataSource;
import com.zalrelia.core.ModChoice;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.XdfFile;

/**
 * A module preset button. Applies the choice, asking first when the module carries a warning.
 */
public final class ProfileClickListener implements View.OnClickListener {

    public final boolean allowed;
    public final ModChoice choice;
    public final int index;
    public final ModuleDefinition module;
    public final TuningModulesPanel panel;
    public final DataSource source;
    public final XdfFile xdf;

    public ProfileClickListener(boolean allowed, ModChoice choice, int index,
            ModuleDefinition module, TuningModulesPanel panel,
            DataSource source, XdfFile xdf) {
        this.allowed = allowed;
        this.choice = choice;
        this.index = index;
        this.module = module;
        this.panel = panel;
        this.source = source;
        this.xdf = xdf;
    }

    @Override
    public final void onClick(View view) {
        if (!this.allowed) {
            ModChoice choice = this.choice;
            ModuleDefinition module = this.module;
            TuningModulesPanel panel = this.panel;
            // && binds tighter than ||, so the test passes for a free choice, for a negative index
            // on a module with leaveCustomFree, or when checkRegistered returns true.
            // checkRegistered runs only when both earlier tests fail: for example, index -1 with
            // leaveCustomFree set skips it.
            if (choice.free || this.index < 0 && module.leaveCustomFree || panel.checkRegistered(module)) {
                String warning = module.warning;
                if (warning != null) {
                    // Use this passes the same choice, source, xdf, panel and module to
                    // DialogClickHandler in mode 3, and Cancel only closes the dialog.
                    new AlertDialog.Builder(panel.activity).setTitle(module.title).setMessage(module.warning)
                            .setPositiveButton("Use this", new DialogClickHandler(choice, this.source, this.xdf, panel, module, 3))
                            .setNegativeButton("Cancel", null)
                            .show();
                    return;
                }
                TuningModulesPanel.applyChoice(choice, this.source, this.xdf, panel, module);
            }
        }
    }
}
