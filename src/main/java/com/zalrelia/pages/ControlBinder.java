/*
 * Runnable that performs one of several MainScreen actions, chosen by the action code given at
 * construction, so one class can be posted for different deferred screen updates. Codes 2 and 4
 * only refresh the screen, and code 0 also updates its indexer. The other codes check screen or
 * activity state before acting, and any code outside 0 to 5 takes the default branch.
 */
package com.zalrelia.pages;

import com.zalrelia.MainActivity;

import app.tasks.ActivityTask2;

public final class ControlBinder implements Runnable {
    public final int action;
    public final MainScreen screen;

    public ControlBinder(MainScreen mainScreen, int action) {
        this.action = action;
        this.screen = mainScreen;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                MainScreen mainScreen = this.screen;
                mainScreen.refresh();
                mainScreen.indexer.update();
                return;
            case 1:
                MainScreen mainScreen2 = this.screen;
                MainActivity mainActivity = mainScreen2.activity;
                // Nothing is posted once isAlive reports false; otherwise an ActivityTask2 with
                // code 24 runs on the decor view after 300 ms.
                if (!mainActivity.isAlive()) {
                    return;
                }
                mainActivity.getWindow().getDecorView().postDelayed(new ActivityTask2(mainActivity, 24), 300L);
                return;
            case 2:
                this.screen.refresh();
                return;
            case 3:
                MainScreen mainScreen3 = this.screen;
                // Acts only when resolveSource returns a different object from currentSource2.
                // Channels and views are rebuilt from currentMode only when lastSourceKey is null
                // after resetSource.
                if (mainScreen3.currentSource2 != mainScreen3.resolveSource()) {
                    mainScreen3.resetSource();
                    if (mainScreen3.lastSourceKey == null) {
                        mainScreen3.channels = mainScreen3.buildChannels(mainScreen3.currentMode);
                        mainScreen3.rebuildViews();
                        return;
                    }
                    return;
                }
                return;
            case 4:
                this.screen.refresh();
                return;
            case 5:
                MainScreen mainScreen4 = this.screen;
                // No reload happens while showAll or live is set.
                if (mainScreen4.showAll || mainScreen4.live) {
                    return;
                }
                mainScreen4.reload();
                return;
            default:
                MainScreen mainScreen5 = this.screen;
                // A paused screen is unpaused and fully reloaded instead of only refreshed.
                if (mainScreen5.paused) {
                    mainScreen5.paused = false;
                    mainScreen5.reload();
                    return;
                }
                mainScreen5.refresh();
                return;
        }
    }
}
