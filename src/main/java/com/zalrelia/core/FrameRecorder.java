package com.zalrelia.core;

import app.tasks.StorageManager;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

/**
 * The app-wide live history: every published live sample is kept as a float[] frame (one slot per
 * channel name, NaN where a channel is absent), listeners (map editors, the dyno panel) get each
 * sample, and the history is saved to a snapshot file that the next start restores
 * (ActivityTask2 kind 25 reads the same format).
 */
public final class FrameRecorder {

    /** Snapshot file magic ("VWSS", as the restore reads it) and format version. */
    public static final int SNAPSHOT_MAGIC = 0x56575353;
    public static final int SNAPSHOT_VERSION = 2;
    /** Frames kept; the oldest are dropped beyond this (the restore accepts up to 100000). */
    public static final int MAX_FRAMES = 100000;

    /** Guards frames, mode and the version counters. */
    public static final Object lock = new Object();
    /** The recorded frames, oldest first. */
    public static final ArrayDeque<float[]> frames = new ArrayDeque<>();
    /** Channel name of each frame slot; grows only (under its own monitor). */
    public static final CopyOnWriteArrayList<String> channelNames = new CopyOnWriteArrayList<>();
    /** Slot of each channel name in channelNames. */
    public static final ConcurrentHashMap<String, Integer> channelIndex = new ConcurrentHashMap<>();
    /** The same map as channelIndex, under the name NamedFloatMap reads. */
    public static final ConcurrentHashMap<String, Integer> columnIndex = channelIndex;
    /** Listeners (p.l_2) called with every published sample map; an empty map when the feed stops. */
    public static final CopyOnWriteArrayList<Object> listeners = new CopyOnWriteArrayList<>();

    /** False stops samples going into the history (listeners still get them). */
    public static volatile boolean enabled = true;
    /** What feeds the listeners now: NONE, LIVE (the DME) or PLAYBACK (a log). */
    public static volatile LiveFeed$Source source = LiveFeed$Source.NONE;
    /** Source of the last sample that went into the history. */
    public static volatile LiveFeed$Source pidSource = LiveFeed$Source.NONE;
    /** Logging mode of the last published sample. */
    public static volatile Ds2Logger$Mode lastMode;
    /** Logging mode of the frames in the history; a different mode starts a new history. */
    public static Ds2Logger$Mode mode;
    /** Counts history clears (a new mode or the Reset button). */
    public static long generation;
    /** Counts every change of the history's channel set or contents that views must redraw. */
    public static int revision;
    /** Bumped for every frame added; savedVersion is its value at the last save. */
    public static long frameVersion;
    public static long savedVersion;
    /** True once the start-up restore has looked at the snapshot file. */
    public static volatile boolean snapshotChecked;
    /** Where the history is saved between runs (null until storage is set up). */
    public static volatile File snapshotFile = locateSnapshot();
    /** The file the last save wrote or the restore read; Reset deletes it so a cleared history stays cleared. */
    public static volatile File backingFile;

    private FrameRecorder() {
    }

    private static File locateSnapshot() {
        File root = StorageManager.rootDir;
        return root == null ? null : new File(StorageManager.getRecordingDir(), "live-history.bin");
    }

    /** Frames in the history. */
    public static int frameCount() {
        synchronized (lock) {
            return frames.size();
        }
    }

    /** Samples collected so far (the count shown above the history tables). */
    public static int queuedFrameCount() {
        return frameCount();
    }

    /** A copy of the history taken now, each frame as a map keyed by channel name. */
    public static List snapshotFrames() {
        synchronized (lock) {
            ArrayList rows = new ArrayList(frames.size());
            for (float[] frame : frames) {
                rows.add(new NamedFloatMap(frame));
            }
            return rows;
        }
    }

    /** Slot of a channel name, adding the name when it is new. */
    private static int slotOf(String name) {
        Integer known = channelIndex.get(name);
        if (known != null) {
            return known;
        }
        synchronized (channelNames) {
            Integer again = channelIndex.get(name);
            if (again != null) {
                return again;
            }
            channelNames.add(name);
            int slot = channelNames.size() - 1;
            channelIndex.put(name, slot);
            return slot;
        }
    }

    /**
     * Hands one sample to the listeners and, when record is set and the recorder is enabled, adds
     * it to the history. Mask bit 8 means record takes its default (true), as Kotlin's default
     * arguments pass it.
     */
    public static void publish(Map values, LiveFeed$Source from, Ds2Logger$Mode sampleMode, boolean record, int mask) {
        if ((mask & 8) != 0) {
            record = true;
        }
        source = from;
        lastMode = sampleMode;
        if (record && enabled && !values.isEmpty()) {
            int[] slots = new int[values.size()];
            float[] read = new float[values.size()];
            int n = 0;
            for (Object o : values.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getKey() instanceof String && entry.getValue() instanceof Number) {
                    slots[n] = slotOf((String) entry.getKey());
                    read[n] = ((Number) entry.getValue()).floatValue();
                    n++;
                }
            }
            float[] frame = new float[channelNames.size()];
            java.util.Arrays.fill(frame, Float.NaN);
            for (int i = 0; i < n; i++) {
                frame[slots[i]] = read[i];
            }
            synchronized (lock) {
                if (mode != sampleMode) {
                    if (!frames.isEmpty()) {
                        frames.clear();
                        generation++;
                    }
                    mode = sampleMode;
                    revision++;
                }
                frames.addLast(frame);
                while (frames.size() > MAX_FRAMES) {
                    frames.removeFirst();
                }
                frameVersion++;
            }
            pidSource = from;
        }
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            try {
                ((p.l_2) it.next()).b(values);
            } catch (RuntimeException ignored) {
                // One failing listener doesn't stop the others.
            }
        }
    }

    /**
     * Saves the history to the snapshot file (gzip: magic, version, mode ordinal, channel count
     * and names, frame count, then the frames' floats) unless nothing changed since the last save.
     * An empty history deletes the file. Written to a temporary file first, then renamed.
     */
    public static void writeLogFile() throws IOException {
        File target = snapshotFile;
        if (target == null) {
            target = locateSnapshot();
            snapshotFile = target;
            if (target == null) {
                return;
            }
        }
        List<float[]> copy;
        Ds2Logger$Mode savedMode;
        long version;
        synchronized (lock) {
            version = frameVersion;
            if (version == savedVersion) {
                return;
            }
            copy = new ArrayList<>(frames);
            savedMode = mode;
        }
        if (copy.isEmpty() || savedMode == null) {
            target.delete();
            synchronized (lock) {
                savedVersion = version;
            }
            return;
        }
        List<String> names = new ArrayList<>(channelNames);
        File parent = target.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(target.getPath() + ".tmp");
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(
                new BufferedOutputStream(new FileOutputStream(temp), 65536)))) {
            out.writeInt(SNAPSHOT_MAGIC);
            out.writeInt(SNAPSHOT_VERSION);
            out.writeInt(savedMode.ordinal());
            out.writeInt(names.size());
            for (String name : names) {
                out.writeUTF(name);
            }
            out.writeInt(copy.size());
            for (float[] frame : copy) {
                // Frames recorded before later channels appeared are padded with NaN.
                for (int i = 0; i < names.size(); i++) {
                    out.writeFloat(i < frame.length ? frame[i] : Float.NaN);
                }
            }
        }
        if (!temp.renameTo(target)) {
            target.delete();
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("Couldn't save the live history to " + target);
            }
        }
        backingFile = target;
        synchronized (lock) {
            savedVersion = version;
        }
    }
}
