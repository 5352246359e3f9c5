/*
 * Runnable that feeds one frame of logged values into a map editor's live trace. Variant 0 looks
 * up the editor's x and y channels in the frame and converts them to positions on the map's axes.
 * It keeps a short history of those points and rewrites the status line before refreshing. Any
 * other variant only passes the frame to recordFrom.
 */
package com.zalrelia.pages;

import app.tasks.FlashHelpers;
import app.tasks.FormulaParser;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.LiveFeed$Source;

import java.util.List;
import java.util.Map;

public final class TraceUpdater implements Runnable {
    public final int variant;
    public final MapEditor editor;
    public final Map values;

    public TraceUpdater(MapEditor mapEditor, Map map, int i) {
        this.variant = i;
        this.editor = mapEditor;
        this.values = map;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                MapEditor mapEditor = this.editor;
                Map values = this.values;
                // An empty frame or a disabled recorder drops all stored points and the status, so
                // the refresh shows no trace.
                if (values.isEmpty() || !FrameRecorder.enabled) {
                    mapEditor.samples.clear();
                    mapEditor.status = "";
                    mapEditor.refresh();
                    return;
                }
                Ds2Logger$Mode lastMode = FrameRecorder.lastMode;
                // In this branch, recording happens only from live data while armed and with no
                // pending trace, so playback frames are not recorded here.
                if (mapEditor.armed && mapEditor.pendingTrace == null && FrameRecorder.source == LiveFeed$Source.LIVE) {
                    mapEditor.recordFrom(values);
                }
                d.b_2 pair2 = mapEditor.lookupValues(values, lastMode);
                // A null pair means no trace point comes from this frame. When tracing, the
                // message names only axes with more than one entry, and falls back to the words
                // linked channel in one case.
                if (pair2 == null) {
                    if (mapEditor.tracing) {
                        String xLabel = mapEditor.describeChannel("x", lastMode);
                        String yLabel = mapEditor.describeChannel("y", lastMode);
                        String[] strArr = new String[2];
                        strArr[0] = mapEditor.axes.xCount() <= 1 ? null : xLabel;
                        strArr[1] = mapEditor.axes.yCount() > 1 ? yLabel : null;
                        String joined2 = e.q_2.K0(e.r_2.p0(strArr), " / ", null, null, null, 62);
                        String concat = w.g_2.M(joined2) ? "linked channel" : joined2;
                        StringBuilder sb = new StringBuilder();
                        sb.append("● tracing: no ");
                        sb.append((Object) concat);
                        sb.append(" in the data (Links to change)");
                        mapEditor.status = sb.toString();
                    } else {
                        mapEditor.status = "";
                    }
                    mapEditor.samples.clear();
                    mapEditor.refresh();
                    return;
                }
                double doubleValue = ((Number) pair2.a).doubleValue();
                double doubleValue2 = ((Number) pair2.b).doubleValue();
                FormulaParser formulaParser = mapEditor.formula;
                // x is placed against formula.input and y against formula.context through
                // interpolateIndex, and the resulting pair is stored as the new point.
                d.b_2 linear = new d.b_2(FlashHelpers.interpolateIndex((List) formulaParser.input, doubleValue), FlashHelpers.interpolateIndex((List) formulaParser.context, doubleValue2));
                mapEditor.samples.addLast(linear);
                // keep only the most recent trace points
                while (true) {
                    e.n_2 deque = mapEditor.samples;
                    // Entries are removed from the front, the oldest end since points are added
                    // last, until deque.c is at most 14. This keeps the history bounded however
                    // long the feed runs.
                    if (deque.c <= 14) {
                        break;
                    } else {
                        deque.removeFirst();
                    }
                }
                if (mapEditor.tracing) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("● ");
                    // The status shows the source, playback or live, then the formatted x and y
                    // values joined by a middle dot.
                    sb2.append(FrameRecorder.source == LiveFeed$Source.PLAYBACK ? "playback" : "live");
                    sb2.append(": ");
                    sb2.append((Object) e.q_2.K0(e.r_2.p0(new String[]{MapEditor.formatAxis(mapEditor, lastMode, "x", ((Number) pair2.a).doubleValue()), MapEditor.formatAxis(mapEditor, lastMode, "y", ((Number) pair2.b).doubleValue())}), " · ", null, null, null, 62));
                    mapEditor.status = sb2.toString();
                }
                mapEditor.refresh();
                return;
            default:
                this.editor.recordFrom(this.values);
                return;
        }
    }
}
