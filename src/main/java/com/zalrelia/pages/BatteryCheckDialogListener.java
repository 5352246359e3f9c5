/*
 * Answers the buttons of several flash page confirmation dialogs. The action code fixed at
 * construction selects which effect a click has. The effects are opening the adaptation reset,
 * turning off backup-first in preferences, checking the backup switch, enabling the battery
 * override, or recording that the user skipped the battery check and retrying the flash.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

/**
 * Button handlers for the flash page's confirmation dialogs.
 */
public final class BatteryCheckDialogListener implements DialogInterface.OnClickListener {
    /**
     * Codes 0 to 3 each have their own case; any other value takes the default branch.
     */
    public final int action;
    public final FlashPage screen;

    public BatteryCheckDialogListener(FlashPage flashPage, int i) {
        this.action = i;
        this.screen = flashPage;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                this.screen.activity.getDiagnosticsPage().showResetAdaptations();
                return;
            case 1:
                // Written to shared preferences, so the choice outlasts the dialog and app
                // restarts.
                this.screen.activity.getPrefs().edit().putBoolean("backupFirst", false).apply();
                return;
            case 2:
                Switch backupSwitch = this.screen.backupSwitch;
                backupSwitch.setChecked(true);
                return;
            case 3:
                FlashPage flashPage = this.screen;
                // The override lives only in this page field, which is why the note says it resets
                // when the app restarts.
                flashPage.safetyOverride = true;
                TextView note = flashPage.overrideNote;
                ViewFactory.setNoteText(note, "ON: battery voltage won't block flashing. Resets when the app restarts.", Tone.WARN);
                flashPage.activity.logMessage("Battery check override ON");
                return;
            default:
                FlashPage flashPage2 = this.screen;
                // The flag is set before onFlashClicked runs again, so that second call already
                // sees it set.
                flashPage2.batteryWarned = true;
                flashPage2.activity.logMessage("Flash: phone battery check skipped by the user");
                flashPage2.onFlashClicked();
                return;
        }
    }
}
