package com.zalrelia.core;

import com.zalrelia.pages.LogLineSink;
import com.zalrelia.pages.LoggingFrameTransport;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import kotlin.enums.EnumEntries;

/**
 * The MSS54 (M3) tune flash at 9600 baud, every frame through Mss54WriteGuardLink: ident and beta
 * gate, a backup of the 32K tune, battery, the unlock (once per key cycle, kept in the key lock
 * file), then each 16K calibration block checked, erased, written and finished, the tune read back
 * and the DME's own checksum check.
 */
public final class Mss54Flasher {
    /** Only one M3 flash may run at a time in the process. */
    public static final AtomicBoolean running = new AtomicBoolean(false);
    /** Bytes in each calibration block. */
    public static final int BLOCK = 0x4000;
    /**
     * The 16K calibration blocks a tune flash writes, in the order of the 32K tune file: CPU 2's
     * calibration first, then CPU 1's.
     */
    public static final java.util.List<RegionAddress> calibrations = java.util.Arrays.asList(
            new RegionAddress(true, "CPU 2 calibration"), new RegionAddress(false, "CPU 1 calibration"));

    /** Told of each stage with its progress (stage, done, total). */
    public p.q_2 stageListener;
    /** Told the battery voltage the DME reports (null when it didn't say). */
    public p.l_2 batteryVoltage;
    /** Given the 32K backup read before anything is written. */
    public p.l_2 backupStore;
    /** Told once, right before the first erase. */
    public p.a_2 eraseHook;
    /** Told when the DME refuses the unlock key. */
    public p.Function0 lockHook;

    public final Mss54WriteGuardLink link;
    public final com.zalrelia.core.ConnectTask keyLock;
    public final LogLineSink log;
    public final Ds2FlashOps ops;

    public Mss54Flasher(LoggingFrameTransport transport, com.zalrelia.core.ConnectTask keyLock, LogLineSink log) {
        this.link = new Mss54WriteGuardLink(transport, log);
        this.keyLock = keyLock;
        this.log = log;
        this.ops = new Ds2FlashOps(link);
    }

    private void report(Mss54Flasher$Stage stage, int done, int total) {
        if (stageListener != null) {
            stageListener.a(stage, Integer.valueOf(done), Integer.valueOf(total));
        }
    }

    /**
     * Flashes payload.data (the 32K tune, CPU 2's calibration first). payload.flag is beta access,
     * payload.empty the battery-check override; payload.payload, when set, is the DME's own tune
     * being put back, so no backup is read.
     */
    public final FlashResult flash(Payload payload) throws IOException, InterruptedException {
        byte[] tune = payload.data;
        int blocks = calibrations.size();
        int size = blocks * BLOCK;
        report(Mss54Flasher$Stage.CHECKS, 0, 1);
        if (!payload.flag) {
            throw new FlashException("M3 flashing is in beta and needs beta access. Nothing was written.", false, null, 6);
        }
        if (tune == null || tune.length != size) {
            throw new FlashException("An M3 tune is " + size + " bytes; this one is " + (tune == null ? 0 : tune.length) + ". Nothing was written.", false, null, 6);
        }
        if (keyLock.isSet()) {
            throw new FlashException("The DME refused the unlock key earlier. Turn the key off for 10 seconds, then try again. Nothing was written.", false, null, 6);
        }
        KwpReply ident = ops.request(1500L, 0x00);
        if (ident.status != Ds2FlashOps.OK) {
            throw new FlashException("The DME didn't identify itself: " + Ds2FlashOps.describe(ident.status) + ". Nothing was written.", false, null, 6);
        }
        report(Mss54Flasher$Stage.CHECKS, 1, 1);

        if (payload.payload == null) {
            report(Mss54Flasher$Stage.BACKUP, 0, size);
            byte[] backup = new byte[size];
            functions.ProgressListener progress = null;
            for (int at = 0; at < size; at += Ds2FlashOps.CHUNK) {
                int n = Math.min(Ds2FlashOps.CHUNK, size - at);
                if (at % BLOCK == 0) {
                    // Each calibration's progress lands in its BLOCK-sized slot of the backup.
                    progress = new ToggleClick(this, at / BLOCK, size);
                }
                byte[] part = ops.read(((RegionAddress) calibrations.get(at / BLOCK)).baseAddress() + at % BLOCK, n);
                System.arraycopy(part, 0, backup, at, n);
                if (at + n < size) {
                    progress.onProgress(Integer.valueOf(at + n), Integer.valueOf(at % BLOCK + n), Integer.valueOf(BLOCK));
                }
            }
            report(Mss54Flasher$Stage.BACKUP, size, size);
            if (backupStore != null) {
                backupStore.b(backup);
            }
        }

        report(Mss54Flasher$Stage.BATTERY, 0, 1);
        KwpReply status = ops.request(800L, 0x0B, 0x03);
        Double voltage = status.status == Ds2FlashOps.OK && status.data.length > 16
                ? Double.valueOf((status.data[16] & 0xFF) * 0.1) : null;
        if (batteryVoltage != null) {
            batteryVoltage.b(voltage);
        }
        if (payload.empty) {
            log.b("\u26a0 Battery check skipped (safety override ON)");
        } else if (voltage != null && voltage.doubleValue() < 12.0) {
            throw new FlashException(String.format(Locale.US, "Battery is at %.1f V. Hook up a charger (need 12.0 V) and try again. Nothing was written.", voltage), false, null, 6);
        }
        report(Mss54Flasher$Stage.BATTERY, 1, 1);

        report(Mss54Flasher$Stage.UNLOCK, 0, 1);
        if (!ops.unlock(false)) {
            keyLock.write("locked");
            if (lockHook != null) {
                lockHook.invoke();
            }
            throw new FlashException("The DME refused the unlock key. Nothing was written.", false,
                    "Turn the key off for 10 seconds, then on again, before the next try.", 2);
        }
        report(Mss54Flasher$Stage.UNLOCK, 1, 1);

        report(Mss54Flasher$Stage.PREPARE, 0, 1);
        if (eraseHook != null) {
            eraseHook.a();
        }
        report(Mss54Flasher$Stage.PREPARE, 1, 1);

        int writes = 0;
        for (int b = 0; b < blocks; b++) {
            RegionAddress block = (RegionAddress) calibrations.get(b);
            int base = block.baseAddress();
            final int before = b * BLOCK;
            report(Mss54Flasher$Stage.ERASE, b, blocks);
            ops.erase(base);
            report(Mss54Flasher$Stage.WRITE, before, size);
            writes += ops.write(base, tune, before, BLOCK, (done, count) -> {
                int now = before + ((Integer) done).intValue();
                if (now > 0 && now < size) {
                    report(Mss54Flasher$Stage.WRITE, now, size);
                }
                return kotlin.Unit.INSTANCE;
            });
            report(Mss54Flasher$Stage.FINALIZE, b, blocks);
            ops.finish(base);
            log.b("MSS54 flash: " + block.label + " written");
        }
        report(Mss54Flasher$Stage.FINALIZE, blocks, blocks);

        report(Mss54Flasher$Stage.VERIFY, 0, size);
        int equal = 0;
        for (int at = 0; at < size; at += Ds2FlashOps.CHUNK) {
            int n = Math.min(Ds2FlashOps.CHUNK, size - at);
            int address = ((RegionAddress) calibrations.get(at / BLOCK)).baseAddress() + at % BLOCK;
            byte[] back = ops.read(address, n);
            for (int i = 0; i < n; i++) {
                if (back[i] != tune[at + i]) {
                    throw new FlashException(String.format(Locale.US, "The DME reads back %02X at 0x%06X where %02X was written.",
                            back[i] & 0xFF, address + i, tune[at + i] & 0xFF), false, "Flash again, or put the backup back.", 2);
                }
            }
            equal += n;
            if (equal < size) {
                report(Mss54Flasher$Stage.VERIFY, equal, size);
            }
        }
        report(Mss54Flasher$Stage.VERIFY, size, size);

        report(Mss54Flasher$Stage.SELF_CHECK, 0, 1);
        KwpReply check = ops.requestWhileBusy(3000L, 500L, 40, 0x04, 0x0A);
        String dmeCheck;
        if (check.status != Ds2FlashOps.OK) {
            dmeCheck = Ds2FlashOps.describe(check.status);
        } else if (check.data.length == 0) {
            dmeCheck = "OK";
        } else {
            dmeCheck = "OK (" + app.tasks.FlashHelpers.toHexString(check.data) + ")";
        }
        report(Mss54Flasher$Stage.SELF_CHECK, 1, 1);
        report(Mss54Flasher$Stage.DONE, 0, 0);
        return new FlashResult(size, writes, equal, dmeCheck);
    }

    public static final class NotAllowed extends FlashException {
        public NotAllowed(String str) {
            // Callers pass only the bare text; the fixed prefix is always added here.
            super("Not part of an MSS54 tune flash, not sent: ".concat(str), false, null, 6);
        }
    }

    public static final class WriteGuardLink {
        /**
         * Declared in progression order: prechecked, then erase sent, then erased.
         */
        enum S {
            NEW,
            PRECHECKED,
            ERASE_SENT,
            ERASED;

            private static final EnumEntries ENTRIES = CloseUtils.enumEntriesOf(values());

            public static EnumEntries getEntries() {
                return ENTRIES;
            }
        }
    }
}
