/*
 * Handles the two buttons of an update-offer dialog. Kind 0 downloads the release on a background
 * thread behind a progress dialog, and any other kind records the release as skipped. The download
 * path first refuses to start while another read, flash or log job is running.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Release;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateDialogClickHandler implements DialogInterface.OnClickListener {
    public final Release update;
    /**
     * 0 starts the download, and any other value skips this release.
     */
    public final int kind;
    public final MainActivity activity;

    public UpdateDialogClickHandler(MainActivity mainActivity, Release updateInfo, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.update = updateInfo;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        switch (this.kind) {
            case 0:
                final MainActivity mainActivity = this.activity;
                // Refuses to start while another job runs, so a download never overlaps a read,
                // flash or log.
                if (mainActivity.isBusy2()) {
                    mainActivity.showMessage("Busy", "Finish the current job (read / flash / log) first, then update.");
                    return;
                }
                // Marks the activity locked and keeps the screen on before the download begins.
                mainActivity.locked = true;
                mainActivity.applyKeepScreenOn();
                // Starts false and is shared by the Cancel button listener and the download
                // thread, so it can carry a cancel request across threads.
                final AtomicBoolean atomicBoolean = new AtomicBoolean(false);
                ProgressBar progressBar = new ProgressBar(mainActivity, null, android.R.attr.progressBarStyleHorizontal);
                // Progress runs on a 0–1000 scale, so a value of 500 shows the bar half full.
                progressBar.setMax(1000);
                TextView text = ViewFactory.createText(mainActivity.getUi(), "Starting…", 14.0f, ThemeColors.textSecondary, 8);
                ViewGroup createContainer = mainActivity.getUi().createContainer(22, 10);
                createContainer.addView(progressBar);
                createContainer.addView(text);
                final Release updateInfo = this.update;
                // The dialog cannot be dismissed by back or outside taps; its only button is
                // Cancel, built with the shared flag.
                final AlertDialog show = new AlertDialog.Builder(mainActivity).setTitle("Downloading v" + updateInfo.versionName).setView(createContainer).setCancelable(false).setNegativeButton("Cancel", new DialogClickListener4(9, atomicBoolean)).show();
                File apkFile = FlashHelpers.updateApkFile(mainActivity);
                // The download runs off the UI thread and is given the bar, label and dialog to
                // update and close.
                new Thread(new UpdateDownloadTask(updateInfo, apkFile, mainActivity, atomicBoolean, progressBar, text, show)).start();
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                Release updateInfo2 = this.update;
                SharedPreferences.Editor edit = mainActivity2.getPrefs().edit();
                // Stores the skipped version code along with the current time in milliseconds;
                // apply() saves them asynchronously.
                edit.putInt("updSkipCode", updateInfo2.versionCode);
                edit.putLong("updSkipAt", System.currentTimeMillis());
                edit.apply();
                return;
        }
    }
}
