/*
 * Finishes either a flash or an XDF file load on the UI side; which one depends on the constructor
 * used. The flash form ends the flash notification and clears the flash log. It then resets and
 * refreshes, dismisses the progress dialog and shows an outcome message. The load form installs
 * the loaded XdfFile as the activity's transport and can remember its uri. It then refreshes the
 * loader's selection and title. Both forms share the same six fields, whose types change with
 * kind.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.Uri;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.XdfFile;

public final class ResultDialogTask implements Runnable {
    /**
     * 0 for a flash result, 1 for a loaded XDF file; run() treats any non-zero value as the load.
     */
    public final int kind;
    /**
     * FlashPage or FileLoader by kind; subject is the AlertDialog or the XdfFile, and extra is the
     * hint String or the Uri.
     */
    public final Object target;
    public final Object subject;
    public final String text;
    public final boolean flag;
    public final Comparable extra;

    public ResultDialogTask(FlashPage flashPage, boolean success, AlertDialog dialog, String message, String hint) {
        kind = 0;
        this.target = flashPage;
        this.flag = success;
        this.subject = dialog;
        this.text = message;
        this.extra = hint;
    }

    public ResultDialogTask(FileLoader fileLoader, XdfFile xdfFile, String deviceName, boolean remember, Uri uri) {
        kind = 1;
        this.target = fileLoader;
        this.subject = xdfFile;
        this.text = deviceName;
        this.flag = remember;
        this.extra = uri;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    FlashPage flashPage = (FlashPage) this.target;
                    boolean success = this.flag;
                    Dialog dlg = (AlertDialog) this.subject;
                    String message = this.text;
                    String hint = (String) this.extra;
                    LogService.notifier.update(flashPage.activity, "flash", false);
                    flashPage.activity.flashLogFile = null;
                    if (success) {
                        // Only a successful flash is logged, as a "DS2" event with the page's
                        // ecuId.
                        flashPage.activity.logEvent("DS2", flashPage.ecuId);
                    }
                    flashPage.activity.resetThenRefresh();
                    // Any exception from dismiss is ignored, so the refresh and the result message
                    // still run.
                    try {
                        dlg.dismiss();
                    } catch (Exception ignored) {
                    }
                    flashPage.refreshUi();
                    if (success) {
                        // The completion dialog is skipped if the activity is no longer alive; its
                        // neutral button offers an adaptation reset through
                        // BatteryCheckDialogListener.
                        if (flashPage.activity.isAlive()) {
                            new AlertDialog.Builder(flashPage.activity).setTitle("✔ Flash complete")
                                    .setMessage("To finish: turn the key OFF, wait 10 seconds, then turn it to position 2. The DME starts the new tune when it powers up again.\n\nThen fire it up and check LIVE data.\n\nNew tune? Reset adaptations so the DME relearns on it (do it after the key cycle, before starting).")
                                    .setPositiveButton("OK", null).setNeutralButton("Reset adaptations", new BatteryCheckDialogListener(flashPage, 0))
                                    .show();
                        }
                    } else if (flashPage.paused) {
                        // When flashPage.paused is set, the message says the DME is still
                        // half-written; a non-null hint replaces the default recovery advice.
                        flashPage.activity.showMessage("✘ Flash failed",
                                "The DME is still half-written from the flash that got cut off, so it's NOT fixed yet.\n\n"
                                + w.o.z(message, "Nothing was written.", "Nothing new was written this time.")
                                + "\n\nDon't try to start the car. "
                                + (hint == null
                                ? "Check the cable and battery, turn the key off for 10 seconds and back on, then press Flash again. The unlock resets when the DME restarts; if it still refuses, leave the key off a few minutes."
                                : hint));
                    } else if (!flashPage.busy) {
                        // If the page was not busy, the message says the old tune is intact,
                        // adding that lead-in unless the w.g_2.B check finds "Nothing was written"
                        // already in the message.
                        flashPage.activity.showMessage("✘ Flash failed",
                                !w.g_2.B(message, "Nothing was written", false)
                                ? "Nothing was written to the DME. It still has its old tune.\n\n".concat(message) : message);
                    } else if (hint != null) {
                        // Busy with a hint, the hint follows the warning; busy without one, the
                        // fixed recovery steps follow instead.
                        flashPage.activity.showMessage("✘ Flash failed", message + "\n\nDon't start the car. " + hint);
                    } else {
                        flashPage.activity.showMessage("✘ Flash failed",
                                message.concat("\n\nDon't start the car. Check the cable and battery, turn the key off for 10 seconds and back on, then press Flash again. The DME will take a new flash. The unlock resets when the DME restarts; if it still refuses, leave the key off a few minutes."));
                    }
                    return;
                }
            default:
                {
                    FileLoader fileLoader = (FileLoader) this.target;
                    XdfFile xdfFile = (XdfFile) this.subject;
                    String deviceName = this.text;
                    boolean remember = this.flag;
                    Uri uri = (Uri) this.extra;
                    // The loading flag is cleared first, then the new transport and device name
                    // are set on the activity.
                    fileLoader.loading = false;
                    MainActivity mainActivity = fileLoader.activity;
                    mainActivity.transport = xdfFile;
                    mainActivity.deviceName = deviceName;
                    if (remember) {
                        // The uri must be non-null whenever remember is true. Turning off xdfAuto keeps
                        // this manual pick in place, as the MS45V set (UiTask) does.
                        mainActivity.getPrefs().edit().putString("xdfUri", uri.toString()).putBoolean("xdfAuto", false).apply();
                    }
                    // The category is cleared and the selection reset before the refresh, notify
                    // and title calls, so those run against the new file.
                    fileLoader.selectedCategory = null;
                    fileLoader.resetSelection();
                    fileLoader.refreshSelection();
                    fileLoader.notifyLoaded();
                    fileLoader.updateTitle();
                    return;
                }
        }
    }
}
