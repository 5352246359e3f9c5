package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One recorded log: a name, the logger mode it was recorded with, the time of every sample and one
 * row (a Map of channel id to Double) per sample. extra holds the channels the log defines on top
 * of the mode's own list; tag marks logs that were already processed (null for plain logs).
 */
public final class LogDefinition {
    public final String name;
    public final Ds2Logger$Mode mode;
    /** Sample times in ms, one per row. */
    public final long[] times;
    /** One Map of channel id to Double per sample. */
    public final List frames;
    /** The same rows as frames, under the names other callers use. */
    public final List rows;
    /**
     * The channel definitions (Channel) of the values this log recorded: the mode's own list
     * followed by extra, keeping only those whose id appears in the rows.
     */
    public final List channels;
    public final List extra;
    public final String tag;
    /** The channel ids present in the rows, in first-seen order. */
    public final List<String> columns;
    /** The column line of the log as a CSV header: "time" followed by the columns. */
    public final String header;

    public LogDefinition(String name, Ds2Logger$Mode mode, long[] times, List frames, List extra, String tag) {
        this.name = name;
        this.mode = mode;
        this.times = times;
        this.frames = frames;
        this.rows = frames;
        this.extra = extra;
        this.tag = tag;
        this.columns = Collections.unmodifiableList(new ArrayList<>(collectKeys(frames)));
        this.channels = recordedChannels(mode, extra, columns);
        this.header = "time" + (columns.isEmpty() ? "" : "," + String.join(",", columns));
    }

    private static Set<String> collectKeys(List frames) {
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if (frames != null) {
            for (Object row : frames) {
                for (Object key : ((Map) row).keySet()) {
                    keys.add((String) key);
                }
            }
        }
        return keys;
    }

    private static List recordedChannels(Ds2Logger$Mode mode, List extra, List<String> recorded) {
        ArrayList result = new ArrayList();
        ArrayList all = new ArrayList(mode == Ds2Logger$Mode.MS43X ? ColumnRules.channels : TuneUtil.buildSensorList());
        if (extra != null) {
            all.addAll(extra);
        }
        Set<String> seen = new LinkedHashSet<>();
        for (Object item : all) {
            Channel channel = (Channel) item;
            if (recorded.contains(channel.channelId) && seen.add(channel.channelId)) {
                result.add(channel);
            }
        }
        return result;
    }

    /** Ids of the channels in channels, in the same order. */
    public Set<String> channelIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Object item : channels) {
            ids.add(((Channel) item).channelId);
        }
        return ids;
    }

    private Set keys;

    /** The set of channel ids that appear in any row (RowSmoother 0, made once, as columns is). */
    public Set getKeys() {
        if (keys == null) keys = (Set) new RowSmoother(this, 0).invoke();
        return keys;
    }

    /**
     * The end of the log on the playback clock, which starts at 0 at the first sample: its length
     * in ms (the seek bar, the playback loops and the graph cursor read it so).
     */
    public long getStartTime() {
        return getDuration();
    }

    /** Time from the first to the last sample in ms; 0 for fewer than two samples. */
    public long getDuration() {
        return times.length < 2 ? 0L : times[times.length - 1] - times[0];
    }
}
