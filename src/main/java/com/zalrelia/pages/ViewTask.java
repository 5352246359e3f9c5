/*
 * Deferred action whose kind picks the job: kind 0 posts a PullStopTask to the activity's UI
 * thread with the page, flag, flag holder and action, and any other kind sets a GrowButton's
 * visibility. The Object fields are cast to different types per kind.
 */
package com.zalrelia.pages;

import android.view.View;
import android.widget.LinearLayout;

import com.zalrelia.ui.GrowButton;

public final class ViewTask implements p.a_2 {
    public final int kind;
    public final Object owner;
    public final boolean flag;
    public final Object view;
    public final Object screen;

    public ViewTask(Object object, boolean flag, Object view, Object screen, int kind) {
        this.kind = kind;
        this.owner = object;
        this.flag = flag;
        this.view = view;
        this.screen = screen;
    }

    @Override // p.a_2
    public final Object a() {
        switch (this.kind) {
            case 0: {
                DiagnosticsPage diagnosticsPage = (DiagnosticsPage) this.owner;
                q.j_2 booleanHolder = (q.j_2) this.view;
                p.a_2 resultAction = (p.a_2) this.screen;
                diagnosticsPage.activity.runOnUiThread(new PullStopTask(diagnosticsPage, this.flag, booleanHolder, resultAction));
                break;
            }
            default: {
                View growButton = (GrowButton) this.owner;
                View linearLayout = (LinearLayout) this.view;
                MainScreen mainScreen = (MainScreen) this.screen;
                // visible only while the layout is hidden and the screen is not editing
                growButton.setVisibility(this.flag && linearLayout.getVisibility() != 0 && !mainScreen.editing ? 0 : 8);
                break;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
