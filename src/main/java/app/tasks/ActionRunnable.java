/*
 * Runs one of two jobs chosen by mode. It either makes a license claim with the activity's update
 * URL, title and message and forwards the result in a UiTask with mode 1, or it shows a plain OK
 * alert.
 */
package app.tasks;

import android.app.AlertDialog;

import com.zalrelia.MainActivity;
import com.zalrelia.core.LicenseClient;

// mode 0 runs the claim off the UI thread and hands the result back; any other mode shows a simple alert
public final class ActionRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String title;
    public final String message;

    public ActionRunnable(MainActivity activity, String title, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String message = this.message;
        String title = this.title;
        MainActivity activity = this.activity;

        switch (mode) {
            case 0: {
                FlashHelpers result = LicenseClient.claim(activity.getUpdateUrl(), title, message);
                // The result goes through runOnUiThread, so UiTask runs on the main thread only
                // after claim has returned.
                activity.runOnUiThread(new UiTask(activity, result, title, 1));
                break;
            }

            default: {
                // The alert is shown only while activity.isAlive() reports true; otherwise the run
                // ends without showing anything.
                if (activity.isAlive()) {
                    new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
                    break;
                }
                else {
                    break;
                }
            }
        }
    }
}
