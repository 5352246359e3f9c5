/*
 * Repeats a cursor step while a graph button is held. Each run pauses playback if it is playing,
 * moves the cursor by step, counts the repeat and reposts itself through the button's handler. It
 * reposts every time, so it keeps running until it is removed from that handler's queue.
 */
package com.zalrelia.pages;

import android.widget.TextView;

public final class RepeatingRefresher implements Runnable {
    public final GraphPage page;
    public final int step;
    public final q.m_2 count;
    public final TextView button;

    public RepeatingRefresher(GraphPage page, int step, q.m_2 count, TextView button) {
        this.page = page;
        this.step = step;
        this.count = count;
        this.button = button;
    }

    @Override
    public final void run() {
        GraphPage page = this.page;
        if (page.playing) {
            page.togglePlayback();
        }
        page.graphView.stepCursor(step);
        q.m_2 count = this.count;
        count.a++;
        // Repeat faster once the button has been held for a while
        button.getHandler().postDelayed(this, count.a > 12 ? 35L : 90L);
    }
}
