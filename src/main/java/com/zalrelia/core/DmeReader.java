/*
 * Reads DME memory over a Link by sending address and length frames one chunk at a time, retrying
 * each chunk and recording the spans that failed. readLoop does the work. readRange, readBlock and
 * readSoftwareVersion reset errorCount and readRanges, call readLoop, and return null if any chunk
 * failed, so those fields describe only the latest read. runAtFastSpeed wraps an action between a
 * speed change and a return to 9600. slowRanges is only ever added to here, so it grows across
 * reads.
 */
package com.zalrelia.core;

import app.tasks.FilterPredicate;
import app.tasks.FlashHelpers;
import com.zalrelia.pages.DynoLauncher;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public final class DmeReader {
    /**
     * Two letters, six letters or digits, a dot, then three letters or digits, e.g.
     * "AB12CD34.X01".
     */
    public static final q.n_2 PART_NUMBER_PATTERN = new q.n_2("[A-Za-z]{2}[0-9A-Za-z]{6}\\.[A-Za-z0-9]{3}");
    /**
     * Bytes in failed chunks since the last reset; readLoop adds each failed chunk's length.
     */
    public int errorCount;
    public final Link link;
    public final p.l_2 log;
    public final FlashProfile profile;
    /**
     * Set to ConversionFunction(1) at first and replaced by setProgress; readLoop reports label,
     * bytes done and total before the first chunk and after each one.
     */
    public p.q_2 progress;
    public final boolean supportsFastBaud;
    // Buffer ranges the DME did not return (left as FF); touching ranges are merged
    public final ArrayList readRanges = new ArrayList();
    // Address ranges an MS41 only returned after a retry
    public final ArrayList slowRanges = new ArrayList();

    /**
     * Flag bit 2 replaces the layout with FlashProfile.DEFAULT, and bit 4 replaces the log with
     * new FilterPredicate(23).
     */
    public DmeReader(Link link, FlashProfile layout, p.l_2 log, int defaults) {
        this(link, (defaults & 2) != 0 ? FlashProfile.DEFAULT : layout, (defaults & 4) != 0 ? new FilterPredicate(23) : log);
    }

    public DmeReader(Link link, FlashProfile layout, p.l_2 log) {
        this.link = link;
        this.profile = layout;
        this.log = log;
        this.progress = new ConversionFunction(1);
        DmeFamily dmeFamily = layout.family;
        this.supportsFastBaud = dmeFamily == DmeFamily.MS42 || dmeFamily == DmeFamily.MSS54 || dmeFamily == DmeFamily.MS41;
    }

    /**
     * Uses a 1000 ms timeout per request; flag bit 4 forces 2 attempts whatever retries says.
     */
    public static byte[] readBlockDefaults(DmeReader reader, int start, int length, int retries, int defaults) throws InterruptedException {
        return reader.readBlock(start, length, (defaults & 4) != 0 ? 2 : retries, 1000L);
    }

    // defaults: bit 0x20 uses 3 attempts, 0x40 a 1500 ms timeout, 0x80 never stops on a read lock
    public static void readLoop(DmeReader reader, String label, int start, byte[] out, int outOffset, int length,
            int attempts, long timeoutMs, boolean stopWhenLocked, int defaults) throws IOException, InterruptedException {
        if ((defaults & 0x20) != 0) {
            attempts = 3;
        }
        if ((defaults & 0x40) != 0) {
            timeoutMs = 1500L;
        }
        boolean stopOnLock = (defaults & 0x80) != 0 ? false : stopWhenLocked;
        boolean ms41 = reader.profile.family == DmeFamily.MS41;
        // The pause comes only between attempts, never after the last one.
        long retryPauseMs = ms41 ? 350L : 100L;
        reader.progress.a(label, 0, length);
        int done = 0;
        int silentChunks = 0;
        int refusedChunks = 0;
        boolean anyChunkRead = false;
        while (done < length) {
            // The last chunk may be short: length 100 with chunkSize 32 reads 32, 32, 32, 4.
            int chunk = Math.min(reader.profile.chunkSize, length - done);
            int address = start + done;
            // Value 6, the address as four big-endian bytes, then the chunk length; address
            // 0x012345 with chunk 32 gives 6, 0x00, 0x01, 0x23, 0x45, 32.
            int[] request = new int[6];
            request[0] = 6;
            request[1] = address >>> 24 & 0xFF;
            request[2] = address >>> 16 & 0xFF;
            request[3] = address >>> 8 & 0xFF;
            request[4] = address & 0xFF;
            request[5] = chunk;
            byte[] frame = FlashHelpers.buildFrame(0x12, request);
            boolean ok = false;
            boolean answered = false;
            boolean refused = false;
            for (int attempt = 0; attempt < attempts; attempt++) {
                try {
                    byte[] response = reader.link.writeBlock(timeoutMs, frame);
                    answered = true;
                    int status = response.length > 2 ? response[2] & 0xFF : -1;
                    // The reply needs status 0xA0, first byte 0x12, and both its real length and
                    // its length byte equal to chunk + 4; for a 32-byte chunk that is 36 bytes,
                    // and bytes 3..34 are copied.
                    if (status == 0xA0 && response.length == chunk + 4
                            && (response[1] & 0xFF) == chunk + 4 && (response[0] & 0xFF) == 0x12) {
                        System.arraycopy(response, 3, out, outOffset + done, chunk);
                        if (ms41 && attempt > 0) {
                            synchronized (reader.slowRanges) {
                                reader.slowRanges.add(kotlin.ranges.RangesKt.until(address, address + chunk));
                            }
                        }
                        ok = true;
                        break;
                    }
                    // An error reply ends the retries for this chunk at once; on MS41 the statuses
                    // 0xA1 and 0xFF are retried instead.
                    if (status != 0xA0 && status != -1 && FlashHelpers.parseError(response) != null
                            && (!ms41 || status != 0xA1 && status != 0xFF)) {
                        refused = true;
                        break;
                    }
                } catch (IOException ex) {
                    // no answer this time: try again
                }
                if (attempt < attempts - 1) {
                    Thread.sleep(retryPauseMs);
                }
            }
            if (!ok) {
                // errorCount equals chunk only after the first failed chunk of a read, so only
                // that address is logged.
                if ((reader.errorCount += chunk) == chunk) {
                    reader.log.b(String.format("DME wouldn't return data at 0x%06X (left as FF)", address));
                }
                // Spans are buffer offsets, not DME addresses; a span that starts at last.b + 1
                // extends the last entry from last.a.
                int from = outOffset + done;
                int to = from + chunk;
                t.b_2 last = (t.d_2) e.q_2.M0(reader.readRanges);
                if (last != null && last.b + 1 == from) {
                    reader.readRanges.set(reader.readRanges.size() - 1, n.o.o(last.a, to));
                } else {
                    reader.readRanges.add(n.o.o(from, to));
                }
                // Eight chunks in a row with no reply at all abort with IOException; any reply
                // resets the count.
                if (!answered) {
                    if (++silentChunks >= 8) {
                        throw new IOException(String.format("The DME stopped answering at 0x%06X. Check the cable / Wi-Fi and the ignition.", address));
                    }
                } else {
                    silentChunks = 0;
                }
                // Refusals count only until the first chunk succeeds and need not be consecutive,
                // so a lock is caught only at the start of a read.
                if (stopOnLock && !anyChunkRead && refused) {
                    refusedChunks++;
                    if (refusedChunks >= 8) {
                        reader.log.b(String.format("DME refused the first " + refusedChunks + " chunks at 0x%06X: read-locked, read stopped", start));
                        throw new Ds2Reader.ReadLockedException();
                    }
                }
            } else {
                silentChunks = 0;
                anyChunkRead = true;
            }
            done += chunk;
            reader.progress.a(label, done, length);
        }
    }

    public static final byte[] readRange(DmeReader reader, String label, int start, int length) throws IOException, InterruptedException {
        reader.readRanges.clear();
        reader.errorCount = 0;
        byte[] bytes = new byte[length];
        // Flags 192 are 0x80 + 0x40, so the 0L becomes a 1500 ms timeout and read-lock checks stay
        // off; MS41 gets 4 attempts per chunk, others 3.
        readLoop(reader, label, start, bytes, 0, length, reader.profile.family == DmeFamily.MS41 ? 4 : 3, 0L, false, 192);
        if (reader.errorCount > 0) {
            return null;
        }
        return bytes;
    }

    /**
     * Fills the buffer with 0xFF first and passes gapMs as the per-request timeout; an IOException
     * or any failed chunk gives null.
     */
    public final byte[] readBlock(int start, int length, int retries, long gapMs) throws InterruptedException {
        this.errorCount = 0;
        this.readRanges.clear();
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            bytes[i] = -1;
        }
        try {
            readLoop(this, "Checking the DME", start, bytes, 0, length, retries, gapMs, false, 128);
        } catch (IOException e) {
            return null;
        }
        if (this.errorCount > 0) {
            return null;
        }
        return bytes;
    }

    public static byte[] readMemory(DmeReader reader, int start, int length, int retries, int defaults) throws InterruptedException {
        return readBlockDefaults(reader, start, length, retries, defaults);
    }

    public static byte[] readSection(DmeReader reader, String label, int start, int length) throws IOException, InterruptedException {
        return readRange(reader, label, start, length);
    }

    public static boolean sameBytes(int count, int offset, byte[] data, byte[] pattern) {
        return matchesAt(count, offset, data, pattern);
    }

    /**
     * Compares pattern[i] with data[offset + i] for each index from n.o.o(0, count); count 3 with
     * offset 5 checks data[5..7]. It returns true when there are no indices.
     */
    public static final boolean matchesAt(int count, int offset, byte[] data, byte[] pattern) {
        t.b_2 until = n.o.o(0, count);
        if (!(until instanceof Collection) || !((Collection) until).isEmpty()) {
            Iterator iterator = until.iterator();
            while (iterator.hasNext()) {
                int nextInt = ((t.c_2) iterator).nextInt();
                if (pattern[nextInt] != data[nextInt + offset]) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    public final String readEcuId() throws IOException, InterruptedException {
        return (String) runAtFastSpeed(new DmeReadTask(this, 0));
    }

    /**
     * Makes one attempt with a 500 ms timeout and returns null if it fails; IOException still
     * propagates.
     */
    public final String readSoftwareVersion() throws IOException, InterruptedException {
        this.errorCount = 0;
        this.readRanges.clear();
        byte[] bytes = new byte[12];
        for (int i = 0; i < 12; i++) {
            bytes[i] = -1;
        }
        readLoop(this, "Checking the DME's software", this.profile.totalSize + 64, bytes, 0, 12, 1, 500L, false, 128);
        if (this.errorCount > 0) {
            return null;
        }
        return FlashHelpers.extractPartNumber(new String(bytes, w.a_2.e));
    }

    public final Object runAtFastSpeed(p.a_2 action) {
        try {
            return runAtFastSpeedChecked(action);
        } catch (Throwable thrown) {
            // IOException and InterruptedException reach the caller undeclared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * MS41 always stays at 9600, and a closed link skips the switch. MSS54 falls back to normal
     * speed when the DME refuses or stays silent. For other families a failed switch propagates,
     * so the action never runs.
     */
    private Object runAtFastSpeedChecked(p.a_2 action) throws IOException, InterruptedException {
        boolean switched = false;
        boolean canSwitch;
        this.errorCount = 0;
        this.readRanges.clear();
        if (this.link.isOpen() && this.profile.family != DmeFamily.MS41) {
            canSwitch = true;
        } else {
            canSwitch = false;
        }
        DmeFamily dmeFamily = this.profile.family;
        p.l_2 log = this.log;
        if (dmeFamily == DmeFamily.MS41) {
            log.b("MS41: reading at normal speed (9600)");
            switched = false;
        } else if (canSwitch) {
            if (dmeFamily == DmeFamily.MSS54) {
                try {
                    setBaudRate(125000);
                    switched = true;
                } catch (Ds2Reader.BaudRefused refused) {
                    log.b("The DME said no to fast speed: reading at normal speed (much slower)");
                } catch (IOException ex) {
                    log.b("The DME didn't answer the fast speed request (" + ex.getMessage() + "): reading at normal speed (much slower)");
                }
            } else {
                setBaudRate(125000);
                switched = true;
            }
        } else {
            log.b("This adapter can't switch to fast speed: reading at normal speed (much slower)");
            switched = false;
        }
        try {
            return action.a();
        } finally {
            // Drops back to 9600 only after a successful switch, whether the action returned or
            // threw; a failure here is logged, so it never hides the action's outcome.
            if (switched) {
                try {
                    setBaudRate(9600);
                } catch (IOException ex) {
                    log.b("Couldn't drop back to 9600: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * The request goes out at the current speed, and the adapter switches only after an 0xA0
     * reply; a 50 ms wait follows.
     */
    public final void setBaudRate(int bps) throws IOException, InterruptedException {
        byte[] request;
        Link link = this.link;
        DmeFamily dmeFamily = this.profile.family;
        byte speedByte = 0;
        if (dmeFamily == DmeFamily.MSS54) {
            speedByte = 3;
        }
        // The three bytes after 0x91 encode the rate: 0x01E848 is 125000 and 0x002580 is 9600;
        // MSS54 appends 3, the other families 0.
        if (bps == 125000) {
            request = FlashHelpers.buildFrame(0x12, 0x91, 0x01, 0xE8, 0x48, speedByte);
        } else {
            request = FlashHelpers.buildFrame(0x12, 0x91, 0x00, 0x25, 0x80, speedByte);
        }
        byte[] response;
        try {
            response = link.writeBlock(1500L, request);
        } catch (IOException ex) {
            if (bps == 125000) {
                // A failed raise restores the link speed before the exception is rethrown.
                FlashHelpers.restoreLinkBaud(link);
            }
            throw ex;
        }
        if ((response[2] & 0xFF) != 0xA0) {
            throw new Ds2Reader.BaudRefused("DME refused baud " + bps);
        }
        try {
            link.setBaud(bps);
            Thread.sleep(50L);
        } catch (IOException ex) {
            if (bps == 125000) {
                FlashHelpers.restoreLinkBaud(link);
            }
            throw ex;
        }
    }

    /**
     * T is inferred as RuntimeException at the call site, so no throws clause is needed and the
     * original throwable escapes unchanged; it never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public final void setProgress(DynoLauncher progress) {
        this.progress = progress;
    }
}
