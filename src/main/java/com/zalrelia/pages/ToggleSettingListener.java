/*
 * Saves a dashboard switch to preferences and acts on it at once. Mode 0 stores logAskName and
 * refreshes the log bar. Any other mode stores autoCluster, clears clusterBusy and passes the new
 * state to scheduleAutoCluster.
 */
package com.zalrelia.pages;

import android.widget.CompoundButton;

import com.zalrelia.MainActivity;

public final class ToggleSettingListener
implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final MainScreen owner;

    public ToggleSettingListener(MainScreen dashboardPage, int n) {
        this.mode = n;
        this.owner = dashboardPage;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean bl) {
        switch (this.mode) {
            default: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                MainScreen dashboardPage = this.owner;
                // apply() commits asynchronously, so the new value may not be on disk yet when
                // scheduling runs. The in-memory preferences already hold it.
                dashboardPage.activity.getPrefs().edit().putBoolean("autoCluster", bl).apply();
                MainActivity mainActivity = dashboardPage.activity;
                // clusterBusy is cleared before scheduleAutoCluster gets the new value, in both
                // the on and off cases.
                mainActivity.clusterBusy = false;
                mainActivity.scheduleAutoCluster(bl);
                break;
            }
            case 0: {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compoundButton, "<unused var>");
                MainScreen dashboardPage = this.owner;
                dashboardPage.activity.getPrefs().edit().putBoolean("logAskName", bl).apply();
                dashboardPage.refreshLogBar();
                break;
            }
        }
    }
}
