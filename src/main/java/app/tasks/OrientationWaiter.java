/*
 * Polls every 100 ms on the given Handler until the orientation has settled or time runs out, then
 * fires the action once. It reads the zone and its start time, which OrientationTracker writes
 * into the TimeSpan. It then sets state.a, which also stops the tracker from updating.
 */
package app.tasks;

import android.os.Handler;
import android.os.SystemClock;

import com.zalrelia.MainActivity;
import com.zalrelia.core.PortraitHold$Zone;
import com.zalrelia.core.TimeSpan;

public final class OrientationWaiter implements Runnable {
    public final MainActivity activity;
    public final q.j_2 state;
    public final Handler handler;
    public final p.a_2 action;
    public final OrientationTracker listener;
    public final TimeSpan hold;

    public OrientationWaiter(q.j_2 flagHolder, MainActivity mainActivity, TimeSpan timeSpan, Handler handler, OrientationTracker orientationTracker, p.a_2 action) {
        this.state = flagHolder;
        this.activity = mainActivity;
        this.hold = timeSpan;
        this.handler = handler;
        this.listener = orientationTracker;
        this.action = action;
    }

    @Override
    public final void run() {
        q.j_2 flagHolder = this.state;
        if (flagHolder.a) {
            return;
        }
        if (this.activity.isAlive()) {
            long uptimeMillis = SystemClock.uptimeMillis();
            TimeSpan timeSpan = this.hold;
            // Polling continues only while the activity is alive and less than 15 s have passed
            // since hold.startTime; otherwise the action fires whatever the orientation.
            if (uptimeMillis - timeSpan.startTime < 15000) {
                PortraitHold$Zone portraitHold$Zone = (PortraitHold$Zone) timeSpan.payload;
                // UPRIGHT must be held for 700 ms and SIDEWAYS for 3000 ms; any other zone keeps
                // waiting. For example, UPRIGHT entered 800 ms ago fires now.
                if (portraitHold$Zone == PortraitHold$Zone.UPRIGHT ? !(uptimeMillis - timeSpan.endTime >= 700) : (portraitHold$Zone != PortraitHold$Zone.SIDEWAYS || uptimeMillis - timeSpan.endTime < 3000)) {
                    this.handler.postDelayed(this, 100L);
                    return;
                }
            }
        }
        if (flagHolder.a) {
            return;
        }
        flagHolder.a = true;
        this.listener.disable();
        this.action.a();
    }
}
