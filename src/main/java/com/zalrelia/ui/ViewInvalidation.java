package com.zalrelia.ui;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.zalrelia.core.SmoothController;
import com.zalrelia.pages.ValueConverter;

import java.util.ArrayList;

/** Shared UI state: preferences, the main-thread handler and the frame-cadence state. */
public abstract class ViewInvalidation {

    public static SharedPreferences prefs;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static kotlin.jvm.functions.Function1 formatter = new ValueConverter(5);
    /** Frame-cadence state read by invalidateAtFrameRate. */
    public static final SmoothController frameState =
            new SmoothController(new ValueConverter(6));

    public static final ArrayList listeners = new ArrayList<>();

    static {
        // This runs once, when the class loads, before any caller can read frameState.
        frameState.listener = new ValueConverter(7);
    }

    /** Cadence-capped invalidation: every animation frame in state 0, ~20 fps
     *  in state 3, ~30 fps otherwise. beforeDraw is the uptime at which the
     *  current draw began. */
    public static void invalidateAtFrameRate(View v, long beforeDraw) {
        // frameState.level picks the cap: 0 means uncapped (next vsync), 3 means 20 fps, and any
        // other level means 30 fps.
        final int fps = switch (frameState.level) {
            case 0 -> 0;
            case 3 -> 20;
            default -> 30;
        };
        if (fps == 0) v.postInvalidateOnAnimation();
        else {
            // This is the frame budget left after the current draw. For example, at 30 fps the
            // budget is 33 ms, and a draw that began 10 ms ago leaves a 23 ms delay.
            final long frameMs = 1000L / fps
                    - (SystemClock.uptimeMillis() - beforeDraw);
            // If 2 ms or less remain, or the draw overran, wait for the next vsync rather than
            // post a tiny or negative delay.
            if (frameMs <= 2) v.postInvalidateOnAnimation();
            else v.postInvalidateDelayed(frameMs);
        }
    }

}
