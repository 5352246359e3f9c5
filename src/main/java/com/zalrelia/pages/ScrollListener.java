/*
 * Calls updateMiniBar on its MainScreen for every scroll change of the view it listens to,
 * ignoring the view and all four scroll positions.
 */
package com.zalrelia.pages;

import android.view.View;

public final class ScrollListener implements View.OnScrollChangeListener {
    public final MainScreen owner;

    public ScrollListener(MainScreen dashboardPage) {
        this.owner = dashboardPage;
    }

    @Override // android.view.View.OnScrollChangeListener
    public final void onScrollChange(View _view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        MainScreen dashboardPage = this.owner;
        dashboardPage.updateMiniBar();
    }
}
