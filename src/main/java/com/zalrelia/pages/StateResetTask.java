/*
 * Resets a DynoPullPanel for a new round of pulls and redraws it. Action 0 sets the pull count to
 * 1, and any other action sets it to 3. Both clear the stored pulls and the waitingForLive flag.
 * Both then render with the header, body, title, subtitle and callback given at construction.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class StateResetTask implements p.a_2 {
    public final int action;
    public final DynoPullPanel state;
    public final LinearLayout header;
    public final LinearLayout body;
    public final TextView title;
    public final TextView subtitle;
    public final q.n_2 callback;

    public StateResetTask(DynoPullPanel state, LinearLayout header, LinearLayout body, TextView title, TextView subtitle, q.n_2 callback, int action) {
        this.action = action;
        this.state = state;
        this.header = header;
        this.body = body;
        this.title = title;
        this.subtitle = subtitle;
        this.callback = callback;
    }

    @Override
    public final Object a() {
        switch (action) {
            case 0:
                {
                    DynoPullPanel dynoPullPanel = this.state;
                    // The count, the pull list and the wait flag are all set before render, so the
                    // redraw shows the new count with no old pulls.
                    dynoPullPanel.pullCount = 1;
                    dynoPullPanel.pulls.clear();
                    dynoPullPanel.waitingForLive = false;
                    DynoPullPanel.render(header, dynoPullPanel, body, title, subtitle, callback);
                    break;
                }
            default:
                {
                    DynoPullPanel dynoPullPanel = this.state;
                    // Any non-zero action lands here, with a count of 3.
                    dynoPullPanel.pullCount = 3;
                    dynoPullPanel.pulls.clear();
                    dynoPullPanel.waitingForLive = false;
                    DynoPullPanel.render(header, dynoPullPanel, body, title, subtitle, callback);
                    break;
                }
        }
        return kotlin.Unit.INSTANCE;
    }
}
