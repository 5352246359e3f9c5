/*
 * Feeds device orientation into a shared TimeSpan that OrientationWaiter polls. Each event is
 * classified into a zone, and a change of zone records the new zone and the time it began.
 */
package app.tasks;

import android.os.SystemClock;
import android.view.OrientationEventListener;

import com.zalrelia.MainActivity;
import com.zalrelia.core.PortraitHold$Zone;
import com.zalrelia.core.TimeSpan;

public final class OrientationTracker extends OrientationEventListener {
    public final TimeSpan hold;
    public final q.j_2 state;

    public OrientationTracker(MainActivity mainActivity, q.j_2 flagHolder, TimeSpan timeSpan) {
        super(mainActivity);
        this.state = flagHolder;
        this.hold = timeSpan;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (this.state.a) {
            return;
        }
        long uptimeMillis = SystemClock.uptimeMillis();
        TimeSpan timeSpan = this.hold;
        timeSpan.getClass();
        // Negative angles (unknown orientation) are OTHER; 0-20 and 340-359 degrees are UPRIGHT;
        // 60-120 and 240-300 are SIDEWAYS; the gaps between are OTHER. So 45 gives OTHER and 90
        // gives SIDEWAYS.
        PortraitHold$Zone portraitHold$Zone = orientation < 0 ? PortraitHold$Zone.OTHER : (orientation <= 20 || orientation >= 340) ? PortraitHold$Zone.UPRIGHT : ((60 > orientation || orientation >= 121) && (240 > orientation || orientation >= 301)) ? PortraitHold$Zone.OTHER : PortraitHold$Zone.SIDEWAYS;
        if (portraitHold$Zone != (PortraitHold$Zone) timeSpan.payload) {
            timeSpan.payload = portraitHold$Zone;
            timeSpan.endTime = uptimeMillis;
        }
    }
}
