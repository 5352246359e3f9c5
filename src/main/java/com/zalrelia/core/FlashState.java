package com.zalrelia.core;

import base.Pair;
import collections.Collections2;
import collections.EmptyChannelMap;
import collections.MapFactory;
import files.FileIo;
import app.tasks.TextHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import lang.Ref;
import sequences.SequenceUtil;
import text.Charsets;
import text.Numbers;
import text.PathUtils;
import text.Strings;

/**
 * Keeps on disk whether an MS41 unlock has been sent since the key was last off, and the
 * counts recorded for half-written units, so that only one unlock is sent per key cycle.
 *
 * The state is written to a temporary file that is synced and then renamed over the real one.
 */
public final class FlashState {

    public final File file;

    public FlashState(final File file) {
        this.file = file;
    }

    /**
     * Any state other than CLEAR blocks, including FAILED and DONE. The check and the ARMED write
     * happen under the same lock, so two callers can't both see CLEAR.
     */
    public void arm() throws FlashException {
        synchronized (lock) {
            final Snapshot snapshot = current();
            if (snapshot.unlock != Ms41FlashState$Unlock.CLEAR) {
                throw new FlashException(
                        "An MS41 unlock was already sent since the key was last off. The "
                                + "MS41 locks itself after two wrong keys, so Flashkit "
                                + "sends only one per key cycle.",
                        false,
                        "Turn the key off, wait 10 seconds, turn it back on, then tell "
                                + "Flashkit the key was off and try again.",
                        2
                );
            }
            write(Snapshot.copy(snapshot, Ms41FlashState$Unlock.ARMED, null, 2));
        }
    }

    /**
     * current() reads this file too, so a temporary file left behind after a crash still counts.
     */
    public File tempFile() { return new File(TextHelper.concatStrings(file.getPath(), ".tmp")); }

    public boolean isClear() {
        synchronized (lock) {
            return current().unlock == Ms41FlashState$Unlock.CLEAR;
        }
    }

    /** True while no unlock has been sent this key cycle (the gate is CLEAR). */
    public boolean canUnlock() {
        return isClear();
    }

    /** True while the gate is CLEAR, so no key-off wait is needed. */
    public boolean isTimerRunning() {
        return isClear();
    }

    /** The count recorded for a half-written unit (nonzero once its erase was sent), else 0. */
    public long erasedAt(final String unit) {
        return unitCount(unit);
    }

    public long pendingTimestamp(final String unit) {
        return unitCount(unit);
    }

    /**
     * A unit with no recorded count gives 0.
     */
    public long unitCount(final String unit) {
        Intrinsics.checkNotNullParameter(unit, "unit");
        long result = 0L;
        synchronized (lock) {
            final Map snapshotHalf = current().half;
            final Long recordedCount = (Long) snapshotHalf.get(unit);
            if (recordedCount != null) {
                result = recordedCount;
            }
        }
        return result;
    }

    /**
     * Parses a state file of key=value lines. Returns null when the file can't be read or has
     * no recognised unlock entry. Only halfWritten. entries whose unit is a 64-digit hex key
     * and whose count is a non-zero number are kept.
     */
    public static Snapshot readSnapshot(final File file) {
        // Any read failure, a missing unlock line or an unknown unlock name gives null, and
        // current() treats null as armed.
        final String content;
        try {
            if (false) {
                // Keeps the catch below legal: readText throws IOException undeclared.
                throw (IOException) null;
            }
            content = FileIo.readText(file, Charsets.UTF_8);
        } catch (final IOException e) {
            return null;
        }
        final Iterable lines = SequenceUtil.toIterable(Strings.lines(content));
        final ArrayList entries = new ArrayList<>();
        final Iterator iterator = lines.iterator();
        while (iterator.hasNext()) {
            // Each line is split at the first '=' only, so a value may itself contain '='. Lines
            // without '=' are dropped, and keys and values are trimmed.
            final List parts = Strings.split((String) iterator.next(), new char[]{'='}, 2);
            if (parts.size() == 2) {
                entries.add(new Pair(
                        Strings.trim((String) parts.get(0)).toString(),
                        Strings.trim((String) parts.get(1)).toString()));
            }
        }
        Pair unlockEntry = null;
        // Only the first unlock line counts.
        for (int index = 0; index < entries.size(); index++) {
            final Pair candidate = (Pair) entries.get(index);
            if (Intrinsics.areEqual(candidate.first, "unlock")) {
                unlockEntry = candidate;
                break;
            }
        }
        if (unlockEntry == null) {
            return null;
        }
        final String unlockName = (String) unlockEntry.second;
        if (unlockName == null) {
            return null;
        }
        Ms41FlashState$Unlock unlock = null;
        for (final Ms41FlashState$Unlock candidate : Ms41FlashState$Unlock.values()) {
            if (Intrinsics.areEqual(candidate.name(), unlockName)) {
                unlock = candidate;
                break;
            }
        }
        if (unlock == null) {
            return null;
        }
        final ArrayList counts = new ArrayList<>();
        for (int index = 0; index < entries.size(); index++) {
            final Pair entry = (Pair) entries.get(index);
            final String key = (String) entry.first;
            if (!PathUtils.startsWith(key, "halfWritten.", false)) {
                continue;
            }
            final String unit = Strings.removePrefix(key, "halfWritten.");
            final Number number = Numbers.toLongOrNull((String) entry.second);
            // Counts that don't parse and counts of 0 are dropped, so a recorded 0 is the same as
            // no entry.
            if (number != null && keyName.matches(unit) && number.longValue() != 0L) {
                counts.add(new Pair(unit, Long.valueOf(number.longValue())));
            }
        }
        final Map half = MapFactory.toMap(counts);
        return new Snapshot(unlock, half);
    }

    /**
     * Unknown states resolve to ARMED so arm() refuses a second unlock. An unreadable main file
     * gives ARMED with the temporary file's counts. With no readable file, an existing temporary
     * file gives ARMED and its absence gives CLEAR. With one readable file, that file is used.
     */
    public Snapshot current() {
        final boolean backup = tempFile().exists();
        Snapshot old = null;
        if (backup) {
            old = readSnapshot(tempFile());
        }
        final File file = this.file;
        final boolean exists = file.exists();
        final Map empty = EmptyChannelMap.INSTANCE;

        Snapshot best = null;

        if (exists) {
            best = readSnapshot(file);
            // A present but unreadable state file is treated as armed.
            if (best == null) {
                return new Snapshot(
                        Ms41FlashState$Unlock.ARMED,
                        old != null ? old.half : empty
                );
            }
        }
        if (best == null && old == null) {
            // A temporary file that exists but can't be read may hold an armed state.
            if (tempFile().exists()) {
                return new Snapshot(
                        Ms41FlashState$Unlock.ARMED,
                        empty
                );
            } else {
                return new Snapshot(
                        Ms41FlashState$Unlock.CLEAR,
                        empty
                );
            }
        }
        if (best == null) {
            return old;
        }
        if (old == null) {
            return best;
        }

        // Both files readable: differing states count as armed, and the counts are merged.
        final Map merged = new LinkedHashMap(old.half);
        // For the same unit, the main file's count replaces the temporary file's count.
        merged.putAll(best.half);
        return new Snapshot(
                best.unlock != old.unlock ? Ms41FlashState$Unlock.ARMED : best.unlock,
                merged
        );
    }

    /**
     * Steps run in order: write the temporary file, sync it, rename it over the real file, then
     * sync the directory. This method takes no lock itself; the other methods here call it while
     * holding lock. An IOException becomes a FlashException.
     */
    public void write(final Snapshot snapshot) {
        try {
            final File target = file;
            try {
                final File parent = target.getAbsoluteFile().getParentFile();
                if (parent != null) {
                    parent.mkdirs();
                }
                final File temp = tempFile();
                try (FileOutputStream out = new FileOutputStream(temp)) {
                    final String build = "unlock=" + snapshot.unlock.name()
                            + "\n"
                            + Collections2.joinToString(
                                    snapshot.half.entrySet(),
                                    "",
                                    null,
                                    null,
                                    new ConversionFunction2(8),
                                    30
                    );
                    final byte[] bytes = build.getBytes(Charsets.UTF_8);
                    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");
                    out.write(bytes);

                    // Returning from write() doesn't mean the bytes reached storage; sync them.
                    out.flush();
                    out.getFD().sync();
                }

                if (!temp.renameTo(target)) {
                    // renameTo does not overwrite on every platform. Delete then retry.
                    target.delete();
                    if (!temp.renameTo(target)) {
                        throw new IOException("rename failed");
                    }
                }
                if (parent != null) {
                    // Sync the directory so the rename itself is stored; failures here are ignored.
                    try (FileChannel dir = FileChannel.open(parent.toPath(), StandardOpenOption.READ)) {
                        dir.force(true);
                    } catch (final Exception e) {
                        // ignored
                    }
                }
            } catch (final IOException e) {
                throw new FlashException(
                        TextHelper.appendTwoStrings(
                                "Couldn't save the MS41 flash state (",
                                e.getMessage(),
                                "), so Flashkit stops here."
                        ),
                        false,
                        null,
                        6
                );
            }
        } catch (final Throwable undeclared) {
            // A FlashException from the catch above is rethrown unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    public void fail() {
        synchronized (lock) {
            write(Snapshot.copy(current(), Ms41FlashState$Unlock.FAILED, null, 2));
        }
    }

    public void done() {
        synchronized (lock) {
            write(Snapshot.copy(current(), Ms41FlashState$Unlock.DONE, null, 2));
        }
    }

    /**
     * Works on a copy of the current counts. The result is normalised to the shared empty map, a
     * single-entry map or the copy, depending on how many entries remain.
     */
    public void remove(final String hexToleratedChecksumBelow) {
        synchronized (lock) {
            final Snapshot snapshot = current();
            final Map half = snapshot.half;
            // Copy rather than change the snapshot's map.
            final LinkedHashMap next = new LinkedHashMap(half);
            next.remove(hexToleratedChecksumBelow);
            final Map half2;
            switch (next.size()) {
                case 0:
                    half2 = EmptyChannelMap.INSTANCE;
                    break;
                case 1:
                    half2 = MapFactory.singleEntryMap(next);
                    break;
                default:
                    half2 = next;
                    break;
            }
            write(Snapshot.copy(snapshot, null, half2, 1));
        }
    }

    /** Records unit as half-written with count (nonzero, e.g. the time), before its erase is sent. */
    public void markHalfWritten(final String unit, final long count) {
        synchronized (lock) {
            final Snapshot snapshot = current();
            final LinkedHashMap next = new LinkedHashMap(snapshot.half);
            next.put(unit, count);
            write(Snapshot.copy(snapshot, null, next, 1));
        }
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Units must be exactly 64 lowercase hex digits to survive a read.
     */
    public static final Ref keyName =
            new Ref("[0-9a-f]{64}");

    /**
     * Static, so every FlashState shares one lock, even for different files.
     */
    public static final Object lock = new Object();

}
