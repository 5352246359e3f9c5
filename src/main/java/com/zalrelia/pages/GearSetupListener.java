/*
 * Callback whose action depends on the mode, and the b field of its holder holds a different
 * object for each mode: an AlertDialog for modes 0 and 1, a Button for the orientation toggle, and
 * a value handed on to a PageTask for mode 2. The two constructors differ only in parameter order.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.Button;

import com.zalrelia.MainActivity;

public final class GearSetupListener implements p.a_2 {
    public final int mode;
    public final MainScreen page;
    public final q.n_2 holder;

    public GearSetupListener(MainScreen page, q.n_2 holder, int mode) {
        this.mode = mode;
        this.page = page;
        this.holder = holder;
    }

    public GearSetupListener(q.n_2 holder, MainScreen page, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.page = page;
    }

    @Override
    public final Object a() {
        MainScreen dashboardPage = this.page;
        q.n_2 ref = this.holder;
        switch (this.mode) {
            // Modes 0 and 1 do the same thing: they close the held dialog, then open the setup
            // dialog again.
            case 0: {
                ((AlertDialog) ref.b).dismiss();
                dashboardPage.showSetupDialog();
                break;
            }
            case 1: {
                ((AlertDialog) ref.b).dismiss();
                dashboardPage.showSetupDialog();
                break;
            }
            // Mode 2 restarts logging or posts a status update right away, then schedules PageTask
            // mode 4 on the page handler for 300 ms later.
            case 2: {
                if (dashboardPage.live) {
                    dashboardPage.restartLogging();
                } else {
                    dashboardPage.postStatusUpdate();
                }
                dashboardPage.handler.postDelayed(new PageTask(ref, dashboardPage, 4), 300L);
                break;
            }
            default: {
                // Toggles between locked landscape and auto rotation for the cluster.
                MainActivity activity = dashboardPage.activity;
                // apply writes to disk in the background but updates the in-memory values at once,
                // so the reads below already see the flipped value.
                activity.getPrefs().edit()
                        .putBoolean("clusterLandscape", !activity.getPrefs().getBoolean("clusterLandscape", true)).apply();
                ((Button) ref.b).setText(
                        activity.getPrefs().getBoolean("clusterLandscape", true) ? "\u21bb Landscape" : "\u21bb Auto");
                // 6 is SCREEN_ORIENTATION_SENSOR_LANDSCAPE and 13 is SCREEN_ORIENTATION_FULL_USER,
                // and a preference that is not yet set counts as landscape.
                activity.setRequestedOrientation(activity.getPrefs().getBoolean("clusterLandscape", true) ? 6 : 13);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
