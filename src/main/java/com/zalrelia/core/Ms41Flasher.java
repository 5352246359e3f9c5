package com.zalrelia.core;

import app.tasks.FlashHelpers;
import com.zalrelia.pages.LoggingFrameTransport;
import com.zalrelia.pages.StringSinkHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The MS41 tune flash at 9600 baud, every frame through Ms41FlasherGuard: checks (the DME and its
 * program, DmeDetector.checkBeforeWrite, the tune's compat against Ms41Catalog), battery, the
 * DME's flash settings, one unlock per key cycle (FlashState), then the calibration at 0x10000
 * erased, written, finished and read back.
 */
public final class Ms41Flasher {
    /** Only one MS41 flash may run at a time in the process. */
    public static final AtomicBoolean RUNNING = new AtomicBoolean(false);
    /** DME address of the finishing step after the writes. */
    public static final int FINISH_ADDRESS = 0x1D07;

    public final Ms41FlasherGuard link;
    public final FlashState gate;
    public final StringSinkHandler log;
    public final Ds2FlashOps ops;
    /** Told of each stage with its progress (stage, done, total). */
    public p.q_2 onProgress;
    /** Told the battery voltage the DME reports (null when it didn't say). */
    public p.l_2 onStatus;

    public Ms41Flasher(LoggingFrameTransport transport, FlashState gate, StringSinkHandler log) {
        this.link = new Ms41FlasherGuard(transport, log);
        this.gate = gate;
        this.log = log;
        this.ops = new Ds2FlashOps(link);
    }

    private void report(Ms41Flasher$Stage stage, int done, int total) {
        if (onProgress != null) {
            onProgress.a(stage, Integer.valueOf(done), Integer.valueOf(total));
        }
    }

    /**
     * Flashes the tune in blob.data (the 24K calibration, or a 256K image it is taken from). With
     * blob.verified the calibration is read back and compared. The result holds the bytes
     * written (address), the writes (length), the bytes read back equal (segmentIndex) and a note
     * when the half-written mark couldn't be cleared (description).
     */
    public final PatchSpec flash(TuneBlob blob) throws IOException, InterruptedException {
        byte[] tune = blob.data.length == 262144 ? Ms41Support.toCalibrationImage(blob.data) : blob.data;
        ReadSpan calibration = FlashProfile.ms41Layout.calibrationRegions.get(0);
        if (tune.length != calibration.len) {
            throw new FlashException("This isn't an MS41 tune (" + tune.length + " bytes). Nothing was written.", false, null, 6);
        }
        int base = calibration.dmeAddr;

        report(Ms41Flasher$Stage.CHECKS, 0, 1);
        TuneHeader head = Ms41Support.parseTuneHeader(tune, 0);
        if (head == null) {
            throw new FlashException("This file has no MS41 tune in it. Nothing was written.", false, null, 6);
        }
        UnitDescriptor unit = FlashHelpers.readEcuInfo(link, null, log);
        // A unit marked half-written is a flash that stopped after its erase: its tune area may
        // no longer hold a tune or be blank.
        boolean recovery = gate.erasedAt(unit.unitKey) != 0L;
        DmeDetector.checkBeforeWrite(link, DmeFamily.MS41, unit.name, new Ms41FlashPlan(recovery), log);
        Ms41Program program = Ms41Catalog.programs.get(unit.name.trim());
        if (program != null && !program.compatibility.equals(head.compat)) {
            throw new FlashException("This tune is for compat " + head.compat + ", but the DME's program " + program.bmwNumber
                    + " takes compat " + program.compatibility + ". Nothing was written.", false, null, 6);
        }
        report(Ms41Flasher$Stage.CHECKS, 1, 1);

        report(Ms41Flasher$Stage.BATTERY, 0, 1);
        Double voltage;
        try {
            byte[] raw = ops.read(Ds2FlashStandIn.MS41_BATTERY_ADDRESS, 1);
            voltage = Double.valueOf((raw[0] & 0xFF) * Ds2FlashStandIn.MS41_BATTERY_SCALE);
        } catch (IOException e) {
            log.b("MS41: battery voltage not read (" + e.getMessage() + ")");
            voltage = null;
        }
        if (onStatus != null) {
            onStatus.b(voltage);
        }
        if (voltage != null && voltage.doubleValue() < 12.0) {
            throw new FlashException(String.format(Locale.US, "Battery is at %.1f V. Hook up a charger (need 12.0 V) and try again. Nothing was written.", voltage), false, null, 6);
        }
        report(Ms41Flasher$Stage.BATTERY, 1, 1);

        report(Ms41Flasher$Stage.VOLTAGE, 0, 1);
        KwpReply settings = ops.request(1500L, 0x0B, 0x02, 0x0E, 0x00, 0x00, 0x07);
        if (settings.status != Ds2FlashOps.OK) {
            throw new FlashException("The DME won't give its flash settings: " + Ds2FlashOps.describe(settings.status)
                    + ". Nothing was written.", false, "Are pins 14 and 18 bridged, with the key ON?", 2);
        }
        report(Ms41Flasher$Stage.VOLTAGE, 1, 1);

        report(Ms41Flasher$Stage.UNLOCK, 0, 1);
        gate.arm();
        if (!ops.unlock(true)) {
            gate.fail();
            throw new FlashException("The DME refused the unlock key. Nothing was written.", false,
                    "Turn the key off for 10 seconds, then on again, before the next try.", 2);
        }
        report(Ms41Flasher$Stage.UNLOCK, 1, 1);

        report(Ms41Flasher$Stage.PREPARE, 0, 1);
        link.allowedRanges = Collections.singletonList(n.o.o(base, base + tune.length));
        gate.markHalfWritten(unit.unitKey, System.currentTimeMillis());
        report(Ms41Flasher$Stage.PREPARE, 1, 1);

        report(Ms41Flasher$Stage.ERASE, 0, 1);
        ops.erase(base);
        report(Ms41Flasher$Stage.ERASE, 1, 1);

        report(Ms41Flasher$Stage.WRITE, 0, tune.length);
        int writes = ops.write(base, tune, 0, tune.length, (done, count) -> {
            int now = ((Integer) done).intValue();
            if (now < tune.length) {
                report(Ms41Flasher$Stage.WRITE, now, tune.length);
            }
            return kotlin.Unit.INSTANCE;
        });
        report(Ms41Flasher$Stage.WRITE, tune.length, tune.length);

        report(Ms41Flasher$Stage.FINALIZE, 0, 1);
        ops.finish(FINISH_ADDRESS);
        report(Ms41Flasher$Stage.FINALIZE, 1, 1);

        int equal = 0;
        if (blob.verified) {
            report(Ms41Flasher$Stage.VERIFY, 0, tune.length);
            for (int at = 0; at < tune.length; at += Ds2FlashOps.CHUNK) {
                int n = Math.min(Ds2FlashOps.CHUNK, tune.length - at);
                byte[] back = ops.read(base + at, n);
                for (int i = 0; i < n; i++) {
                    if (back[i] != tune[at + i]) {
                        throw new FlashException(String.format(Locale.US,
                                "The DME reads back %02X at 0x%05X where %02X was written.", back[i] & 0xFF, base + at + i,
                                tune[at + i] & 0xFF), false, "Flash again, or put the backup back.", 2);
                    }
                }
                equal += n;
                if (equal < tune.length) {
                    report(Ms41Flasher$Stage.VERIFY, equal, tune.length);
                }
            }
            report(Ms41Flasher$Stage.VERIFY, tune.length, tune.length);
        }

        String note = null;
        try {
            gate.remove(unit.unitKey);
        } catch (Exception e) {
            // FlashState passes its FlashException on undeclared.
            note = e.getMessage();
        }
        gate.done();
        report(Ms41Flasher$Stage.DONE, 0, 0);
        return new PatchSpec(null, Collections.emptyList(), tune.length, writes, equal, note);
    }
}
