package com.zalrelia.core;

import com.zalrelia.pages.ValueConverter;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.functions.Function1;

/**
 * Auto-adjusting smooth-mode ladder: the level goes up while frames stay janky and back down once
 * they keep up. Every change is logged.
 */
public final class SmoothController {
    public final ValueConverter log;
    // Per-level frame-cost limits (ms): stepping down from level r + 1 needs the measured cost at or
    // below JANK_THRESH[r].
    public static final double[] JANK_THRESH = {9.0, 14.0, 22.0};
    public long holdUntil;         // no ladder decisions before this time
    public long holdMs = 8000;     // current hold (grows on quick relapse)
    /**
     * Half of Long.MIN_VALUE reads as long ago: now minus it stays positive without overflow, so
     * the relapse rule cannot fire at start.
     */
    public long lastStepDown = Long.MIN_VALUE / 2;
    public long lastFrameTime = -1;
    public long jankyStart = -1;
    public long steadyStart = -1;

    public int level = 0;
    public SmoothMode mode;
    /** Notified with each new level. */
    public Function1 listener = new ResultMapper(1);

    public SmoothController(ValueConverter log) {
        this.log = log;
        this.mode = SmoothMode.AUTO;
    }

    public final Integer setLevel(int next, String reason) {
        // An unchanged level returns null without logging, notifying or resetting timers.
        if (next == level) return null;
        int prev = level;
        level = next;
        jankyStart = -1;
        steadyStart = -1;
        // Decisions pause for one second after any change; before the first frame there is no
        // pause.
        holdUntil = lastFrameTime >= 0 ? lastFrameTime + 1000 : 0;
        String what;
        switch (next) {
            case 0: what = "full quality"; break;
            case 1: what = "30 fps"; break;
            case 2: what = "30 fps, effects off"; break;
            default: what = "20 fps, effects off"; break;
        }
        log.invoke("Smooth mode: level " + prev + " -> " + next
                + " (" + reason + "; " + what + ")");
        listener.invoke(next);
        return next;
    }

    /** Feeds one frame-stats sample taken at [now]; only acts in AUTO mode. */
    public void onFrame(long now, FrameStats stats) {
        double jankFrac = stats.jankyFrac;
        if (mode != SmoothMode.AUTO) return;
        lastFrameTime = now;
        if (now < holdUntil || stats.frames < 8) return;
        double target = stats.targetMs > 1 ? stats.targetMs : 16.7;
        // At the default 16.7 ms target the factor gives a 22.0 ms limit; more than a quarter of
        // frames janky also counts.
        boolean janky = stats.avgMs > target * 1.3173652694610778 || jankFrac > 0.25;
        if (janky) {
            steadyStart = -1;
            if (jankyStart < 0) jankyStart = now;
            if (level < 3 && now - jankyStart >= 2000) {
                String reason = String.format("avg %.0f ms, %.0f%% janky",
                        stats.avgMs, jankFrac * 100);
                // Stepping up within 30 s of a step down doubles the hold: 8, 16, 32, then capped
                // at 64 s.
                if (now - lastStepDown < 30000) holdMs = Math.min(holdMs * 2, 64000);
                setLevel(level + 1, reason);
            }
            return;
        }
        jankyStart = -1;
        // Five minutes at full quality since the last step down restores the 8 s hold.
        if (level == 0 && now - lastStepDown > 300000) holdMs = 8000;
        // Stepping down needs the measured frame cost within the limit of the level being entered.
        if (level == 0 || stats.paintMs > 0 && stats.paintMs > JANK_THRESH[level - 1]) {
            steadyStart = -1;
            return;
        }
        if (steadyStart < 0) steadyStart = now;
        long steadyFor = now - steadyStart;
        if (steadyFor >= holdMs) {
            lastStepDown = now;
            setLevel(level - 1, "kept up for " + (steadyFor / 1000) + " s");
        }
    }

    public void setMode(SmoothMode m) {
        if (m == mode) return;
        mode = m;
        int l;
        switch (m) {
            case AUTO:
                l = level;
                break;
            case FULL:
                l = 0;
                break;
            case SAVER:
                l = 2;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        log.invoke("Smooth mode setting: " + m.getLabel());
        jankyStart = -1;
        steadyStart = -1;
        holdMs = 8000;
        setLevel(l, "mode " + m.getLabel());
    }
}
