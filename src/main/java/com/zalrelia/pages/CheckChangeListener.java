package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CompoundButton;

import com.zalrelia.MainActivity;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    public CheckChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                final FlashPage flashPage = (FlashPage) this.target;
                MainActivity mainActivity = flashPage.activity;
                if (isChecked) {
                    // Turning the box on is saved at once. Turning it off writes nothing here; the
                    // dialog's buttons and cancel listener decide the outcome.
                    mainActivity.getPrefs().edit().putBoolean("backupFirst", true).apply();
                } else {
                    new AlertDialog.Builder(mainActivity).setTitle("⚠ Flash without a backup?").setMessage("The backup is your way back to the tune that's on the car right now if something goes wrong. It only takes about 20 seconds.\n\nOnly turn this off if you already have a backup of THIS car's DME saved.").setPositiveButton("Turn it off", new BatteryCheckDialogListener(flashPage, 1)).setNegativeButton("Keep the backup", new BatteryCheckDialogListener(flashPage, 2)).setOnCancelListener(new PageCancelListener(0, flashPage)).show();
                }
                break;
            default:
                final Button button = (Button) this.target;
                button.setEnabled(isChecked);
                break;
        }
    }
}
