/*
 * Steps a graph cursor when a button is pressed and keeps stepping while it is held. On down, it
 * marks the view pressed, resets the holder's count, pauses playback if it is running, steps once,
 * and posts the repeater after 380 ms. On up or cancel, it clears the pressed state and removes
 * the pending repeater. Every event returns true, so the listener consumes the whole gesture.
 */
package com.zalrelia.pages;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public final class LongPressTouchListener implements View.OnTouchListener {
    public final q.m_2 pressed;
    public final GraphPage owner;
    public final int buttonId;
    public final TextView label;
    public final RepeatingRefresher repeater;

    public LongPressTouchListener(q.m_2 pressed, GraphPage owner, int buttonId, TextView label, RepeatingRefresher repeater) {
        this.pressed = pressed;
        this.owner = owner;
        this.buttonId = buttonId;
        this.label = label;
        this.repeater = repeater;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        View anchor = this.label;
        RepeatingRefresher task = this.repeater;
        // Action codes: 0 is down, 1 is up, 3 is cancel.
        if (action == 0) {
            view.setPressed(true);
            // The count is reset to 0 at the start of every press.
            this.pressed.a = 0;
            GraphPage owner = this.owner;
            if (owner.playing) {
                owner.togglePlayback();
            }
            owner.graphView.stepCursor(this.buttonId);
            // The label's handler is used for posting and removing, so the label must be attached
            // to a window; View.getHandler returns null otherwise.
            anchor.getHandler().postDelayed(task, 380L);
            return true;
        } else if (action == 1 || action == 3) {
            view.setPressed(false);
            anchor.getHandler().removeCallbacks(task);
            return true;
        } else {
            return true;
        }
    }
}
