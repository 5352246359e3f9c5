/*
 * On each layout change it is notified of, it derives a target height and updates the ScrollView's
 * minimum only when needed.
 */
package com.zalrelia.ui;

import android.view.View;
import android.widget.ScrollView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ViewFactory;

/** Keeps the scroll view's minimum height at the tracked view's height, capped at half the
 * screen height. */
public final class ScrollHeightListener implements View.OnLayoutChangeListener {
    public final View view;
    public final ViewFactory activity;
    public final ScrollView scroll;

    public ScrollHeightListener(View view, ViewFactory activity, ScrollView scroll) {
        this.view = view;
        this.activity = activity;
        this.scroll = scroll;
    }

    @Override
    public final void onLayoutChange(View tile, int l, int top, int r, int b, int ol, int ot, int or, int ob) {
        // activity.ctx must be a MainActivity or the cast throws. Example: a 900 px view on a 1600
        // px screen gives h = 800.
        final int h = Math.min(view.getHeight(),
                ((MainActivity) this.activity.ctx).getResources().getDisplayMetrics().heightPixels / 2);
        // Nothing happens when the minimum already equals h; otherwise it updates if the scroll is
        // shorter than h, or if its minimum exceeds h so that it can shrink.
        if (scroll.getMinimumHeight() != h && (scroll.getHeight() < h ||
                scroll.getMinimumHeight() > h)) {
            scroll.setMinimumHeight(h);
            // Posting to the scroll's queue makes this run after the current layout pass instead
            // of inside this callback.
            scroll.post(new ActionRunnable(2, scroll));
        }
    }
}
