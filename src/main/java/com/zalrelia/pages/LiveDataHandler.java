/*
 * Takes each live frame map and, while the source is live and live status is on, does one of two
 * things. If the panel is not waiting for live data, it empties the buffer and resets the pull
 * markers. Otherwise it keeps the frames of the last 40 s and watches throttle for a pull. About
 * one second after a pull ends, it snapshots the buffer and measures the pull on a new thread.
 * times and frames are read and written only under synchronized(rs).
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.LiveFeed$Source;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.ui.TextFitLinearLayout;

import java.util.List;
import java.util.Map;

/**
 * Per-frame handler: buffers live frames and, once a full-throttle pull (PVS/TPS) has ended,
 * hands the buffered pull to a measuring thread.
 */
public final class LiveDataHandler implements p.l_2 {

    public final DynoPullPanel session;

    public final TextFitLinearLayout panel;

    public final LinearLayout container;

    public final TextView statusView;

    public final TextView hintView;

    public final q.n_2 flag;

    public final DeviceSession buffer;

    public final DynoCar timeline;

    public final VehicleSetup recorder;

    public LiveDataHandler(DynoPullPanel session, TextFitLinearLayout panel, LinearLayout container, TextView statusView, TextView hintView, q.n_2 flag, DeviceSession buffer, DynoCar timeline, VehicleSetup recorder) {
        this.session = session;
        this.panel = panel;
        this.container = container;
        this.statusView = statusView;
        this.hintView = hintView;
        this.flag = flag;
        this.buffer = buffer;
        this.timeline = timeline;
        this.recorder = recorder;
    }

    @Override
    public final Object b(Object o) {
        final DynoPullPanel rs = session;
        final TextFitLinearLayout panel2 = panel;
        final LinearLayout el = container;
        final TextView st = statusView;
        final TextView sub = hintView;
        final q.n_2 poll = flag;
        Map frame = (Map) o;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frame, "f");
        // An empty frame only posts UI refresh mode 1 and touches no buffer or marker.
        if (frame.isEmpty()) {
            rs.activity.runOnUiThread(new DeferredRefreshTask(1, el, st, sub, rs, panel2, poll));
        } else {
            // Frames from any other source, or while live status is false, are dropped.
            if (FrameRecorder.source == LiveFeed$Source.LIVE && (Boolean) rs.liveStatus.a()) {
                if (!rs.waitingForLive) {
                    synchronized (rs) {
                        rs.times.clear();
                        rs.frames.clear();
                    }
                    if (rs.pullStartedAt > 0L || rs.lastPullEnd > 0L) {
                        // -1 in pullStartedAt and lastPullEnd means no pull is in progress.
                        rs.pullStartedAt = -1L;
                        rs.lastPullEnd = -1L;
                    }
                } else {
                    final long ts = ((Number) rs.clock.a()).longValue();
                    // Keep only the last 40 s of frames.
                    synchronized (rs) {
                        rs.times.addLast(ts);
                        rs.frames.addLast(frame);
                        // Example: with ts = 50,000 and oldest = 9,000, the gap is 41,000 ms, so
                        // that frame is dropped. times and frames are removed in pairs so their
                        // indices stay aligned.
                        while (!rs.times.isEmpty() && ts - ((Number) rs.times.first()).longValue() > 40000L) {
                            rs.times.removeFirst();
                            rs.frames.removeFirst();
                        }
                    }
                    // S_P96 and S_P13 are read only when PVS or TPS is missing from the frame.
                    Double pvs = (Double) frame.get("PVS");
                    if (pvs == null) {
                        pvs = (Double) frame.get("S_P96");
                    }
                    Double tps = (Double) frame.get("TPS");
                    if (tps == null) {
                        tps = (Double) frame.get("S_P13");
                    }
                    // When PVS is present, TPS is never consulted. For example, PVS 70 with TPS 90
                    // is not full throttle. Without PVS, TPS of 75 or more counts.
                    if (pvs != null ? pvs.doubleValue() >= 78.0 : tps != null && (tps.doubleValue() >= 75.0)) {
                        // The start time is set only on the first full-throttle frame. Clearing
                        // lastPullEnd lets a short lift below one second continue the same pull.
                        if (rs.pullStartedAt < 0L) {
                            rs.pullStartedAt = ts;
                            rs.activity.runOnUiThread(new DeferredRefreshTask(2, el, st, sub, rs, panel2, poll));
                        }
                        rs.lastPullEnd = -1L;
                    } else {
                        final long start = rs.pullStartedAt;
                        // A start of -1 means no pull is being tracked, so off-throttle frames
                        // change nothing.
                        if (start > 0L) {
                            if (rs.lastPullEnd < 0L) {
                                rs.lastPullEnd = ts;
                            }
                            // Pull counts as finished after 1 s off throttle.
                            if (ts - rs.lastPullEnd > 1000L && !rs.measuring) {
                                // The measurement window starts 1,500 ms before the first
                                // full-throttle frame.
                                final long t0 = start - 1500;
                                rs.pullStartedAt = -1L;
                                rs.lastPullEnd = -1L;
                                long[] ts2;
                                List buf;
                                synchronized (rs) {
                                    // The buffer is read under the same lock as the appends and
                                    // trims.
                                    ts2 = e.q_2.d1(rs.times);
                                    buf = e.q_2.c1(rs.frames);
                                }
                                // measuring is set before the thread starts, so frames arriving
                                // meanwhile cannot start a second measurement.
                                rs.measuring = true;
                                rs.activity.runOnUiThread(new DeferredRefreshTask(0, el, st, sub, rs, panel2, poll));
                                new Thread(new PullMeasureTask(rs, ts2, buf, t0, buffer, panel2, el, st, sub, poll, timeline, recorder)).start();
                            }
                        }
                    }
                }
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
