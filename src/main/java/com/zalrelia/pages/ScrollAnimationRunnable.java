/*
 * Frame-by-frame animation driver whose target depends on mode. Mode 0 advances the main screen's
 * log playback from elapsed uptime. Mode 1 moves a GraphPage's graph cursor during playback. Any
 * other mode animates a LogGraphView's visible time range, both from an eased range change and
 * from an OverScroller fling. Each step reposts this same runnable while work remains: after 33
 * ms, after 16 ms, or on the next animation frame. The loop therefore stops when playback reaches
 * the log's end time, when playing is false, or when both animations have finished.
 */
package com.zalrelia.pages;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;
import android.widget.OverScroller;

import com.zalrelia.core.LogDefinition;
import com.zalrelia.ui.LogGraphView;

import kotlin.ranges.RangesKt;

public final class ScrollAnimationRunnable implements Runnable {
    // Selects which of the merged bodies runs
    public final int mode;
    public final Object target;

    public ScrollAnimationRunnable(int i, Object obj) {
        this.mode = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        boolean z;
        switch (this.mode) {
            case 0:
                MainScreen mainScreen = (MainScreen) this.target;
                LogDefinition fileInfo = mainScreen.playback;
                // Checking playing on every frame ends the loop on the first frame after it is
                // turned off, because nothing gets reposted.
                if (fileInfo != null && mainScreen.playing) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    long maxNanos = uptimeMillis - mainScreen.playStartTime;
                    long deltaNanos = 0;
                    // A negative difference between uptime stamps is clamped to 0, so this step
                    // never moves playback backwards.
                    if (maxNanos >= 0) {
                        deltaNanos = maxNanos;
                    }
                    // The fractional part is carried over to the next frame
                    double delta = mainScreen.elapsed + (((double) deltaNanos) * mainScreen.gaugeScale);
                    // For example, with elapsed 0.4, 33 ms and gaugeScale 1.5, the total is 0.4 +
                    // 49.5 = 49.9. lastChangeTime then grows by 49, and 0.9 is kept for the next
                    // frame.
                    double floor = Math.floor(delta);
                    mainScreen.elapsed = delta - floor;
                    mainScreen.lastChangeTime += (long) floor;
                    mainScreen.playStartTime = uptimeMillis;
                    // Reaching getStartTime ends playback. The position is clamped to it, drawn
                    // once more, and togglePlay is called instead of reposting.
                    if (mainScreen.lastChangeTime >= fileInfo.getStartTime()) {
                        mainScreen.lastChangeTime = fileInfo.getStartTime();
                        mainScreen.updatePlayback();
                        mainScreen.togglePlay();
                        return;
                    }
                    mainScreen.updatePlayback();
                    // A 33 ms delay gives about 30 updates per second.
                    mainScreen.handler.postDelayed(this, 33);
                    return;
                }
                return;
            case 1:
                GraphPage page = (GraphPage) this.target;
                LogGraphView logGraphView = page.graphView;
                LogDefinition logDefinition = page.log;
                if (logDefinition != null && page.playing) {
                    long uptimeMillis2 = SystemClock.uptimeMillis();
                    // The cursor advances by elapsed milliseconds times playbackSpeed. For
                    // example, 16 ms at speed 2 moves it by 32. Because the cursor is a double, no
                    // fraction needs to be carried.
                    double cursor = logGraphView.getCursor() + (((double) (uptimeMillis2 - page.playStartMillis)) * page.playbackSpeed);
                    page.playStartMillis = uptimeMillis2;
                    logGraphView.moveCursor(cursor, false);
                    // followCursor is skipped while needsRefresh is set.
                    if (!page.needsRefresh) {
                        logGraphView.followCursor();
                    }
                    // Here the cursor is not clamped, so it may already lie past getStartTime when
                    // togglePlayback is called.
                    if (cursor >= ((double) logDefinition.getStartTime())) {
                        page.togglePlayback();
                        return;
                    } else {
                        // A 16 ms delay gives roughly 60 frames per second.
                        page.mainHandler.postDelayed(this, 16);
                        return;
                    }
                }
                return;
            default:
                LogGraphView logGraphView2 = (LogGraphView) this.target;
                OverScroller overScroller = logGraphView2.scroller;
                if (logGraphView2.scrolling) {
                    // This is the time since the animation started. Divided by animDuration and
                    // clamped to between 0 and 1, it gives the progress t.
                    double rawProgress = (double) (AnimationUtils.currentAnimationTimeMillis() - logGraphView2.animStartTime);
                    double maxTime = logGraphView2.animDuration;
                    double clamped = RangesKt.coerceIn(rawProgress / maxTime, 0.0, 1.0);

                    // Cubic ease-out between the start and target ranges
                    double maxProgress = 1.0;
                    // v = (1 - t)^3. For example, t = 0.5 gives v = 0.125, so each edge has moved
                    // 87.5% of the way from its start value to its target.
                    double v = (maxProgress - clamped) * (maxProgress - clamped) * (maxProgress - clamped);

                    // The start and end edges are interpolated separately, so the animation can
                    // change the span of the range as well as its position.
                    double startDelta = (logGraphView2.animToStart - logGraphView2.animFromStart) * (maxProgress - v) + logGraphView2.animFromStart;
                    double nanoDelta = (logGraphView2.animToEnd - logGraphView2.animFromEnd) * (maxProgress - v) + logGraphView2.animFromEnd;

                    logGraphView2.applyViewRange(startDelta, nanoDelta);
                    // Once t reaches 1, scrolling is cleared. This frame has already applied the
                    // exact target range, because 1 - v is then 1.
                    if (clamped < 1.0) {
                        z = true;
                    } else {
                        logGraphView2.scrolling = false;
                        z = false;
                    }
                } else {
                    z = false;
                }
                // The fling is applied after the eased animation, so on a frame where both are
                // active, the fling's range is the one left in place.
                if (!overScroller.isFinished() && overScroller.computeScrollOffset()) {
                    // The scroller's x is in pixels. Dividing by pixels per ms turns it into a
                    // time, and the range keeps the fixed width flingSpan.
                    double newTime = overScroller.getCurrX() / LogGraphView.pxPerMsOf(logGraphView2);
                    logGraphView2.applyViewRange(newTime, logGraphView2.flingSpan + newTime);
                    z = true;
                }
                // The runnable reposts on the next animation frame while either animation is still
                // producing movement.
                if (z) {
                    logGraphView2.postOnAnimation(this);
                    return;
                } else if (!LogGraphView.outOfRangeOf(logGraphView2) || logGraphView2.touchHeld) {
                    return;
                } else {
                    logGraphView2.setViewRange(logGraphView2.getViewStart(), logGraphView2.getViewEnd());
                    return;
                }
        }
    }
}
