/*
 * Runs one of three share actions on the open log, chosen by kind. Kind 0 snapshots the graph's
 * traces, view window, cursor, markers and comparison data into a PullSummary, renders it to a
 * bitmap on the calling thread, and hands both to a UiTask on a new thread. Kind 1 turns each
 * channel into a ParameterDescriptor with a unit, decimals, converter and colour, snapshots the
 * graph view, and starts a ViewerShareTask on a new thread. Any other kind starts a PageTask on
 * the log file. When no log is loaded, kinds 0 and 1 do nothing.
 */
package com.zalrelia.pages;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ParameterDescriptor;
import com.zalrelia.ui.ChannelSeries;
import com.zalrelia.ui.LogGraphView;
import com.zalrelia.ui.ThemeColors2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.tasks.UiTask;

/** Share actions selected by {@code kind}: 0 shares a picture of the graph, 1 shares a viewer, anything else sends the log file. */
public final class ExportTask implements p.a_2 {
    /**
     * Fixed at construction; it selects the branch taken in a().
     */
    public final int kind;
    public final FileSharer owner;
    public ExportTask(FileSharer owner, int kind) { this.kind = kind; this.owner = owner; }
    /**
     * Runs the share action picked by kind. Every branch returns kotlin.Unit.INSTANCE, whether or not anything
     * was started.
     */
    @Override public final Object a() {
        switch (kind) {
            case 0: {
                MainActivity activity = owner.activity;
                int backgroundColor = FileSharer.backgroundColor;
                GraphPage model = owner.model;
                LogDefinition log = model.log;
                PullSummary data;
                // With no log loaded, data stays null and the branch returns without any message.
                if (log == null) {
                    data = null;
                } else {
                    LogGraphView graph = model.graphView;
                    String name = w.g_2.b0(log.name, '.');
                    long startTime = log.getStartTime();
                    int rowCount = log.frames.size();
                    long[] timesMs = log.times;
                    List traces = e.q_2.c1(graph.getTraces());
                    boolean stacked = graph.getStacked();
                    List markers = e.q_2.c1(graph.getMarkers());
                    double viewStart = graph.getViewStart();
                    double viewEnd = graph.getViewEnd();
                    double cursor = graph.getCursor();
                    long[] compareTimes = graph.getCompareTimes();
                    Map compareTraces = graph.getCompareTraces();
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compareTraces, "<this>");
                    int compareCount = compareTraces.size();
                    // The comparison map is copied according to its size. An empty map becomes
                    // e.a0.a and a single entry goes through e.e0.v0. Larger maps get a new
                    // LinkedHashMap, which keeps their iteration order and is not affected by
                    // later changes to the graph's map.
                    Map compareCopy = compareCount != 0 ? compareCount != 1 ? new LinkedHashMap<>(compareTraces) : e.e0.v0(compareTraces)
                            : e.a0.a;
                    double compareOffset = graph.getCompareOffset();
                    data = new PullSummary(name, startTime, rowCount, timesMs, traces, stacked, markers, viewStart, viewEnd, cursor, compareTimes,
                            compareCopy, compareOffset);
                }
                if (data != null) {
                    // An empty sample list means nothing is plotted, so the user is told how to
                    // add channels and no picture is made.
                    if (data.samples.isEmpty()) {
                        activity.showMessage("Nothing on the graph",
                                "Put some channels on the graph first (tap a pinned channel or open \u2630 Channels), then share the picture.");
                    } else {
                        Bitmap bitmap;
                        // Rendering runs here, before the toast. Any Throwable is shown with its
                        // message, or with toString when the message is null, and then no task is
                        // started.
                        try {
                            bitmap = AppState.renderLog(activity, data);
                        } catch (Throwable th) {
                            String message = th.getMessage();
                            activity.showMessage("Couldn't make the picture", message == null ? th.toString() : message);
                            return kotlin.Unit.INSTANCE;
                        }
                        Toast.makeText(activity, "Making the picture\u2026", 0).show();
                        // The snapshot and the rendered bitmap go to a UiTask on a new thread, so
                        // the rest of the work leaves the calling thread.
                        UiTask task = new UiTask(owner, data, bitmap, 13);
                        new Thread(task).start();
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                FileSharer sharer = owner;
                GraphPage model = sharer.model;
                LogDefinition log = model.log;
                if (log != null) {
                    LogGraphView graph = model.graphView;
                    Iterable traces = graph.getTraces();
                    // The initial capacity is never below 16.
                    int capacity = e.e0.o0(e.s.v0(traces));
                    LinkedHashMap byId = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
                    // Keyed by series id. If two traces share an id, the later one replaces the
                    // value but the key keeps its first position, so each id appears once, in
                    // graph order.
                    for (Object trace : traces) {
                        byId.put(((ChannelSeries) trace).id, trace);
                    }
                    Iterable uniqueTraces = byId.values();
                    ArrayList usedColors = new ArrayList<>(e.s.v0(uniqueTraces));
                    for (ChannelSeries series : (Iterable<ChannelSeries>) uniqueTraces) {
                        usedColors.add(Integer.valueOf(series.color));
                    }
                    // These are the colours the graph's series already use, collected into a set
                    // for lookups.
                    Set used = e.q_2.g1(usedColors);
                    int[] palette = ThemeColors2.chartPalette;
                    // Free colours are the palette entries that no series uses, kept in palette
                    // order.
                    ArrayList freeColors = new ArrayList<>();
                    List colors = freeColors;
                    for (int color : palette) {
                        if (!used.contains(color)) {
                            freeColors.add(Integer.valueOf(color));
                        }
                    }
                    // Every palette colour is taken: cycle through the whole palette instead.
                    if (freeColors.isEmpty()) {
                        int[] allColors = ThemeColors2.chartPalette;
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(allColors, "<this>");
                        int length = allColors.length;
                        if (length != 0) {
                            if (length != 1) {
                                ArrayList allList = new ArrayList<>(allColors.length);
                                colors = allList;
                                for (int color : allColors) {
                                    allList.add(Integer.valueOf(color));
                                }
                            } else {
                                colors = TuneUtil.singletonList(allColors[0]);
                            }
                        } else {
                            colors = e.z.a;
                        }
                    }
                    Object channels = model.channelSource;
                    ArrayList params = new ArrayList<>();
                    Iterator iterator = ((Iterable) channels).iterator();
                    // This is an index into colors. It advances only when a channel without a
                    // series takes a colour, and the modulo wraps it so colours are reused. For
                    // example, with free colours A and B, three such channels get A, B and A.
                    int nextColor = 0;
                    while (iterator.hasNext()) {
                        Channel channel = (Channel) iterator.next();
                        String id = channel.id;
                        ChannelSeries series = (ChannelSeries) byId.get(id);
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(id, "id");
                        boolean isMath = w.o.A(id, "MATH_", false);
                        ParameterDescriptor param;
                        // Channels flagged by isMath that have no series on the graph are left out
                        // of the viewer; every other channel gets a descriptor.
                        if (isMath && series == null) {
                            param = null;
                        } else {
                            // The event callback returns the channel's unit, decimal count and
                            // value converter in fields a, b and c.
                            d.e_2 format = (d.e_2) sharer.event.invoke(channel);
                            String unit = (String) format.a;
                            int decimals = ((Number) format.b).intValue();
                            p.l_2 converter = (p.l_2) format.c;
                            int color;
                            // A channel already on the graph keeps its series colour, so the
                            // viewer matches what is on screen.
                            if (series != null) {
                                color = series.color;
                            } else {
                                color = ((Number) colors.get(nextColor % colors.size())).intValue();
                                nextColor++;
                            }
                            String displayName = model.labelFor(id);
                            String name = channel.name;
                            String category = channel.group;
                            boolean isBoolean = channel.isFlag;
                            // Flag channels always show 0 decimals.
                            int shownDecimals = isBoolean ? 0 : decimals;
                            double[] values;
                            // Only channels flagged by isMath that have a series carry their
                            // samples, widened from float to double; for all other channels values
                            // is null.
                            if (isMath && series != null) {
                                float[] source = series.values;
                                int length = source.length;
                                values = new double[length];
                                for (int index = 0; index < length; index++) {
                                    values[index] = source[index];
                                }
                            } else {
                                values = null;
                            }
                            param = new ParameterDescriptor(id, displayName, name, category, unit, shownDecimals, color, isBoolean, converter, values);
                        }
                        if (param != null) {
                            params.add(param);
                        }
                    }
                    List shown = e.q_2.c1(model.shownChannels);
                    boolean stacked = graph.getStacked();
                    double viewStart = graph.getViewStart();
                    double viewEnd = graph.getViewEnd();
                    double cursor = graph.getCursor();
                    List markers = e.q_2.c1(graph.getMarkers());
                    // Locale.US keeps the month name and the AM/PM marker the same whatever the
                    // device language.
                    Locale locale = Locale.US;
                    String stamp = new SimpleDateFormat("MMM d, yyyy h:mm a", locale).format(new Date());
                    String baseName = w.g_2.b0(log.name, '.');
                    // The toast shows before the thread starts, and the snapshot lists are handed
                    // to ViewerShareTask.
                    Toast.makeText(sharer.activity, "Making the viewer\u2026", 0).show();
                    ViewerShareTask task = new ViewerShareTask(log, params, shown, stacked, viewStart, viewEnd, cursor, markers, stamp, sharer, baseName);
                    new Thread(task).start();
                }
                return kotlin.Unit.INSTANCE;
            }
            default: {
                File file = owner.file;
                if (file != null) {
                    // A path that is missing or is a directory counts as no file and gives the
                    // same message as a null file.
                    if (!file.isFile()) {
                        file = null;
                    }
                    if (file != null) {
                        // Sending happens on a new thread through a PageTask that is given the log
                        // file.
                        PageTask task = new PageTask(owner, file, 2);
                        new Thread(task).start();
                    } else {
                        owner.activity.showMessage("No log file", "This log isn't saved as a file, so there's nothing to send.");
                    }
                } else {
                    owner.activity.showMessage("No log file", "This log isn't saved as a file, so there's nothing to send.");
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
