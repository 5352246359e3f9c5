/*
 * Runs one of many short jobs against a MainActivity, chosen by an integer code fixed at
 * construction, so a single Runnable type can be posted to handlers, views or other threads for
 * each of them. Most codes make one or a few activity calls, some only when isAlive() or the
 * askedUsb flag allows, and several first switch to the activity returned by findOtherActivity.
 * Code 25 reads a gzip frame snapshot back into the shared static buffers of FrameRecorder. Any
 * code above 28 moves leftover recording files into the recovered folder. Both of these post a UI
 * task only when they restored or moved something.
 */
package app.tasks;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.RecordFile;

import collections.CollectionUtil;
import collections.LineGenerator;
import files.FileUtil;
import internal.IntBox;
import sequences.ItemSequence;
import sequences.OnceSequence;
import text.TextCharsets;
import text.TextUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/** Runs one of several {@link MainActivity} jobs, picked by {@link #variant}. */
public final class ActivityTask2 implements Runnable {
    /**
     * Selects the branch of run(): 0 to 28 each have their own case, and every other value,
     * negative ones included, takes the recovery branch.
     */
    public final int variant;
    /**
     * The activity the job acts on; codes 6, 7, 11 and 17 may act on the activity returned by
     * findOtherActivity instead.
     */
    public final MainActivity activity;

    public ActivityTask2(MainActivity mainActivity, int i) {
        this.variant = i;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Each case returns at its end, so no case falls through into the next.
        switch (this.variant) {
            case 0: {
                MainActivity activity = this.activity;
                ShareHelper shareHelper = LogService.notifier;
                // Any exception while updating the live page's readings is swallowed, so it never
                // reaches the thread that runs this job.
                try {
                    activity.getLivePage().updateReadings();
                } catch (Exception ignored) {
                }
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                // Nothing runs once the activity is no longer alive; reset and refresh share one
                // try, so an exception in reset also skips refresh.
                if (activity.isAlive()) {
                    try {
                        activity.getStepBadge().reset();
                        activity.getTunePage().refresh();
                    } catch (Exception ignored) {
                    }
                }
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                // Codes 2, 3 and 27 make this same call.
                activity.fitTitleText();
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                activity.fitTitleText();
                return;
            }
            // Codes 4, 8, 14, 16, 19, 23, 24 and 26 only call pollState; code 12 does too, after
            // clearing a flag.
            case 4:
                this.activity.pollState();
                return;
            case 5: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                if (activity.isAlive()) {
                    activity.scheduleCheck();
                }
                return;
            }
            case 6: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                // Falls back to this activity when there is no other one, then drops the target if
                // it isn't alive; with no other activity and this one dead, nothing is scheduled.
                MainActivity other = activity.findOtherActivity();
                if (other == null) {
                    other = activity;
                }
                if (!other.isAlive()) {
                    other = null;
                }
                if (other != null) {
                    other.scheduleCheck();
                }
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                // Prefers the other activity when one exists, and the liveness check applies to
                // whichever was chosen; codes 7 and 11 are identical.
                MainActivity other = activity.findOtherActivity();
                if (other != null) {
                    activity = other;
                }
                if (activity.isAlive()) {
                    activity.showNextPrompt();
                }
                return;
            }
            case 8:
                this.activity.pollState();
                return;
            case 9: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                // A ValueTask with code 5 is handed over as the request's callback; code 18 does
                // the same.
                activity.askFilesAccess(new ValueTask(5));
                return;
            }
            case 10: {
                MainActivity activity = this.activity;
                // The four calls run in this order, and only once askedUsb is set; otherwise the
                // job does nothing.
                if (activity.askedUsb) {
                    activity.checkPayment();
                    activity.scheduleIdleCheck();
                    activity.syncProPurchase();
                    activity.finishSetup();
                }
                return;
            }
            case 11: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                MainActivity other = activity.findOtherActivity();
                if (other != null) {
                    activity = other;
                }
                if (activity.isAlive()) {
                    activity.showNextPrompt();
                }
                return;
            }
            case 12: {
                MainActivity activity = this.activity;
                // The cancelled flag is cleared before polling, so the poll sees it reset.
                activity.cancelled = false;
                activity.pollState();
                return;
            }
            case 13: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                // Codes 13 and 15 make this same call, and code 21 adds a tools-page reload.
                activity.updateStatusPill();
                return;
            }
            case 14:
                this.activity.pollState();
                return;
            case 15: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                activity.updateStatusPill();
                return;
            }
            case 16:
                this.activity.pollState();
                return;
            case 17: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                MainActivity other = activity.findOtherActivity();
                // Uses the other activity when findOtherActivity returns one, else this one.
                MainActivity target = other == null ? activity : other;
                if (target.isAlive()) {
                    // Posts code 23, a pollState call, on the target's decor view to run 300 ms
                    // later instead of now.
                    target.getWindow().getDecorView().postDelayed(new ActivityTask2(target, 23), 300L);
                }
                return;
            }
            case 18: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                activity.askFilesAccess(new ValueTask(5));
                return;
            }
            case 19:
                this.activity.pollState();
                return;
            case 20: {
                MainActivity activity = this.activity;
                if (activity.askedUsb) {
                    // The update check runs with both flags false, and only once askedUsb is set.
                    activity.checkForUpdate(false, false);
                }
                return;
            }
            case 21: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                activity.updateStatusPill();
                // The field is tested directly, so reload only happens when the tools page already
                // exists.
                if (activity.toolsPage != null) {
                    activity.getToolsPage().reload();
                }
                return;
            }
            case 22: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                activity.resetThenRefresh();
                return;
            }
            case 23:
                this.activity.pollState();
                return;
            case 24:
                this.activity.pollState();
                return;
            case 25: {
                // Restores buffered frames from the snapshot file while nothing is buffered yet.
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                int restored;
                try {
                    File snapshot = FrameRecorder.snapshotFile;
                    // Nothing is restored when there is no snapshot path or file, or when the
                    // recorder already holds frames.
                    if (snapshot == null || !snapshot.isFile() || FrameRecorder.frameCount() > 0) {
                        restored = 0;
                    } else {
                        restored = 0;
                        // Reads through a 64 KiB buffer, then gunzips, then decodes big-endian
                        // values with DataInputStream; try-with-resources closes the whole chain.
                        try (FileInputStream fileStream = new FileInputStream(snapshot);
                                DataInputStream stream = new DataInputStream(new GZIPInputStream(
                                new BufferedInputStream(fileStream, 65536)))) {
                            // file magic and format version
                            if (stream.readInt() != 1448563539 || stream.readInt() != 2) {
                                // A header mismatch deletes the snapshot, so the same file is
                                // never read again.
                                snapshot.delete();
                            } else {
                                Ds2Logger$Mode[] modes = Ds2Logger$Mode.values();
                                int modeIndex = stream.readInt();
                                // The stored ordinal must index Ds2Logger$Mode.values(); an
                                // out-of-range index gives null, and the file is then left in
                                // place with nothing restored.
                                Ds2Logger$Mode mode = modeIndex >= 0 && modeIndex < modes.length ? modes[modeIndex] : null;
                                if (mode != null) {
                                    // A negative channelCount makes the ArrayList constructor
                                    // throw, and the outer catch then deletes the file.
                                    int channelCount = stream.readInt();
                                    ArrayList<String> channels = new ArrayList<>(channelCount);
                                    for (int i = 0; i < channelCount; i++) {
                                        channels.add(stream.readUTF());
                                    }
                                    int frameCount = stream.readInt();
                                    // Allows at most 100000 frames and 2000 channel names; any
                                    // count outside these limits deletes the file.
                                    if (frameCount < 0 || frameCount > 100000 || channels.size() > 2000) {
                                        snapshot.delete();
                                    } else {
                                        // map each stored channel to its slot in the live channel list
                                        int[] slots = new int[channels.size()];
                                        // Maps each stored name to a live slot: an existing index
                                        // entry is reused; otherwise the name is appended to
                                        // channelNames and its position recorded.
                                        for (int i = 0; i < channels.size(); i++) {
                                            ConcurrentHashMap<String, Integer> channelIndex = FrameRecorder.channelIndex;
                                            Integer known = channelIndex.get(channels.get(i));
                                            int slot;
                                            if (known != null) {
                                                slot = known;
                                            } else {
                                                CopyOnWriteArrayList<String> channelNames = FrameRecorder.channelNames;
                                                // Checks the index again under the channelNames
                                                // lock, so two threads adding the same name get one
                                                // slot instead of two appended entries.
                                                synchronized (channelNames) {
                                                    Integer again = channelIndex.get(channels.get(i));
                                                    if (again != null) {
                                                        slot = again;
                                                    } else {
                                                        channelNames.add(channels.get(i));
                                                        channelIndex.put(channels.get(i), channelNames.size() - 1);
                                                        slot = channelNames.size() - 1;
                                                    }
                                                }
                                            }
                                            slots[i] = slot;
                                        }
                                        // Frames take the live channel count after any appends, so
                                        // they can be wider than the stored channel list.
                                        int width = FrameRecorder.channelNames.size();
                                        ArrayList<float[]> restoredFrames = new ArrayList<>(frameCount);
                                        for (int i = 0; i < frameCount; i++) {
                                            float[] frame = new float[width];
                                            for (int k = 0; k < width; k++) {
                                                // Slots the file doesn't cover stay NaN; e.g. live
                                                // channels [a, b, c] and stored [c, a] give slots
                                                // {2, 0}, so each frame fills positions 2 and then 0
                                                // and leaves position 1 as NaN.
                                                frame[k] = Float.NaN;
                                            }
                                            for (int k = 0; k < channels.size(); k++) {
                                                frame[slots[k]] = stream.readFloat();
                                            }
                                            restoredFrames.add(frame);
                                        }
                                        // Frames are built outside the lock and installed only if
                                        // the shared buffer is still empty when the lock is held,
                                        // so they never mix with frames recorded in the meantime.
                                        synchronized (FrameRecorder.lock) {
                                            ArrayDeque<float[]> frames = FrameRecorder.frames;
                                            if (frames.isEmpty()) {
                                                frames.addAll(restoredFrames);
                                                FrameRecorder.mode = mode;
                                                // Advancing frameVersion marks the buffer as changed
                                                // for any code that compares versions.
                                                FrameRecorder.frameVersion += 1L;
                                                // Setting savedVersion equal to frameVersion marks
                                                // the restored frames as already saved, in the file
                                                // a Clear history deletes.
                                                FrameRecorder.savedVersion = FrameRecorder.frameVersion;
                                                FrameRecorder.backingFile = snapshot;
                                            }
                                        }
                                        restored = restoredFrames.size();
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            // Any failure, such as an early end of file or bad gzip data, deletes
                            // the snapshot and counts nothing as restored.
                            snapshot.delete();
                            restored = 0;
                        }
                    }
                } finally {
                    // The checked flag is set on every path, whether the read succeeded, was
                    // skipped or threw.
                    FrameRecorder.snapshotChecked = true;
                }
                if (restored > 0) {
                    // The restore count is reported on the UI thread only when at least one frame
                    // was built.
                    activity.runOnUiThread(new HistoryRestoreTask(activity, restored, 0));
                }
                return;
            }
            case 26:
                this.activity.pollState();
                return;
            case 27: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                activity.fitTitleText();
                return;
            }
            case 28: {
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                activity.updateRegBadge();
                return;
            }
            default: {
                // Moves leftover recordings into the recovered folder.
                MainActivity activity = this.activity;
                Set<String> set = MainActivity.previewKeys;
                List<File> pending = Collections.emptyList();
                StorageManager storageManager = StorageManager.INSTANCE;
                try {
                    // Waits up to 120 seconds for StorageManager's pending task; a timeout, an
                    // interrupt or a failure of that task is ignored and the scan goes ahead.
                    Future<?> future = StorageManager.pendingTask;
                    if (future != null) {
                        future.get(120000L, TimeUnit.MILLISECONDS);
                    }
                } catch (Exception ignored) {
                }
                try {
                    // listFiles returns null when the directory can't be listed, which leaves
                    // pending empty.
                    File[] files = StorageManager.getRecordingDir().listFiles();
                    if (files != null) {
                        ArrayList<File> found = new ArrayList<>();
                        for (File file : files) {
                            if (file.isFile()) {
                                String name = file.getName();
                                // Only regular files named with the recording_ prefix and
                                // unmodified for over 5000 ms are taken, so a file modified 3000
                                // ms ago stays where it is.
                                if (name.startsWith("recording_") && System.currentTimeMillis() - file.lastModified() > 5000) {
                                    found.add(file);
                                }
                            }
                        }
                        pending = found;
                    }
                } catch (Exception ignored) {
                }
                if (!pending.isEmpty()) {
                    File recoveredDir = StorageManager.getRecoveredDir();
                    recoveredDir.mkdirs();
                    q.m_2 recoveredCount = new q.m_2();
                    // Groups files by name without the last extension and without the recording_
                    // prefix, in first-seen order; e.g. recording_42.csv and recording_42.xdl
                    // share the key 42.
                    LinkedHashMap<String, List<File>> groups = new LinkedHashMap<>();
                    for (File pendingFile : pending) {
                        String name = pendingFile.getName();
                        int lastIndexOf = name.lastIndexOf(".", TextUtil.lastIndex(name));
                        if (lastIndexOf != -1) {
                            name = name.substring(0, lastIndexOf);
                        }
                        String key = TextUtil.removePrefix(name, "recording_");
                        List<File> group = groups.get(key);
                        if (group == null) {
                            group = new ArrayList<>();
                            groups.put(key, group);
                        }
                        group.add(pendingFile);
                    }
                    int longest = 0;
                    for (Map.Entry<String, List<File>> entry : groups.entrySet()) {
                        String key = entry.getKey();
                        boolean recoveredAny = false;
                        for (File file : entry.getValue()) {
                            try {
                                int count;
                                // An xdl file gets its count from RecordFile.truncateRecords, and
                                // any other file is counted line by line.
                                if (FileUtil.extension(file).equalsIgnoreCase("xdl")) {
                                    count = RecordFile.truncateRecords(file);
                                } else {
                                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), TextCharsets.defaultCharset), 8192)) {
                                        ItemSequence lines = new OnceSequence(new LineGenerator(1, reader));
                                        Iterator it = lines.iterator();
                                        count = 0;
                                        while (it.hasNext()) {
                                            it.next();
                                            // An increment that wraps past Integer.MAX_VALUE
                                            // becomes negative and goes to throwCountOverflow.
                                            if (++count < 0) {
                                                CollectionUtil.throwCountOverflow();
                                            }
                                        }
                                    }
                                    // the first line is not counted
                                    if (--count < 0) {
                                        count = 0;
                                    }
                                }
                                // A file with no counted records is deleted instead of moved.
                                if (count <= 0) {
                                    file.delete();
                                } else {
                                    StringBuilder sb = new StringBuilder("Recovered log ");
                                    sb.append(key);
                                    sb.append(".");
                                    sb.append(FileUtil.extension(file));
                                    // Names the target from the group key and the file's own
                                    // extension, e.g. "Recovered log 42.csv", and passes it
                                    // through uniqueFile inside recoveredDir.
                                    File uniqueFile = StorageManager.uniqueFile(new File(recoveredDir, sb.toString()));
                                    // When renameTo fails, for instance across file systems, the
                                    // file is copied to the target and the source deleted.
                                    if (!file.renameTo(uniqueFile)) {
                                        FileUtil.copy(file, uniqueFile, 6);
                                        file.delete();
                                    }
                                    longest = Math.max(longest, count);
                                    recoveredAny = true;
                                }
                            } catch (Exception e) {
                                // A failure on one file is logged to the activity, and the
                                // remaining files are still processed.
                                activity.appendLog("Couldn't recover " + file.getName() + ": " + e.getMessage());
                            }
                        }
                        // Counts groups with at least one moved file, not files: recording_42.csv
                        // and recording_42.xdl both moved add 1.
                        if (recoveredAny) {
                            recoveredCount.a++;
                        }
                    }
                    if (recoveredCount.a > 0) {
                        // The counter and the folder go to a UI task only when at least one group
                        // was recovered.
                        activity.runOnUiThread(new UiTask(activity, recoveredCount, recoveredDir));
                    }
                }
                return;
            }
        }
    }
}
