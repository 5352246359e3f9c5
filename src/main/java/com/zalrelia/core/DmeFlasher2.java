package com.zalrelia.core;

import app.tasks.FlashHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The DS2 flasher for MS42 / MS43 (the Ds2Flasher the stage and mode enums belong to): battery
 * read, then at 125000 baud the unlock, and for each area of the mode (program first on a Full
 * flash, then the calibration) erase, write and finish.
 */
public final class DmeFlasher2 {
    /** The MS43 program section: file 0x10000..0x6FFFF of a 512K image, at DME 0x90000. */
    public static final Section programRegion;

    static {
        ReadSpan program = DmeInfo.MS43.regions.get(1);
        programRegion = new Section("program", program.fileStart, program.fileStart + program.len, program.dmeAddr, Collections.emptyList());
    }

    public final Link link;
    public final p.l_2 log;
    public final Ds2FlashOps ops;
    /** Told once, right before the first erase. */
    public p.a_2 dmeInfoCallback;
    /** Told when the DME refuses the unlock key. */
    public p.a_2 pageCallback;
    /** Told of each stage with its progress (stage, done, total). */
    public p.q_2 progress;

    public DmeFlasher2(Link link, p.l_2 log) {
        this.link = link;
        this.log = log;
        this.ops = new Ds2FlashOps(link);
    }

    public final void setDmeInfoCallback(p.a_2 callback) {
        this.dmeInfoCallback = callback;
    }

    public final void setPageCallback(p.a_2 callback) {
        this.pageCallback = callback;
    }

    public final void setProgress(p.q_2 progress) {
        this.progress = progress;
    }

    private void report(Ds2Flasher$Stage stage, int done, int total) {
        if (progress != null) {
            progress.a(stage, Integer.valueOf(done), Integer.valueOf(total));
        }
    }

    /** The battery voltage the DME reports, in volts. */
    public final Double readBattery(DmeFamily family) throws IOException, InterruptedException {
        report(Ds2Flasher$Stage.BATTERY, 0, 1);
        if (family != DmeFamily.MS42 && family != DmeFamily.MS43) {
            throw new IOException("No battery read for " + family);
        }
        byte[] raw = ops.read(Ds2FlashStandIn.MS4X_BATTERY_ADDRESS, 1);
        report(Ds2Flasher$Stage.BATTERY, 1, 1);
        return Double.valueOf((raw[0] & 0xFF) * Ds2FlashStandIn.MS4X_BATTERY_SCALE);
    }

    /** The DME address of an image address, from the regions of the tune's layout. */
    public static int dmeAddress(FlashProfile layout, int imageAddress) {
        for (ReadSpan span : layout.regions) {
            if (imageAddress >= span.fileStart && imageAddress < span.fileStart + span.len) {
                return span.dmeAddr + imageAddress - span.fileStart;
            }
        }
        throw new IllegalArgumentException(String.format(Locale.US, "0x%05X is in no section of %s", imageAddress, layout.name));
    }

    /**
     * Writes the tune: the areas of FlashHelpers.writeRegions for the mode, each erased, written and
     * finished. The verdict is the DME check made before the backup; a confirmed other family stops
     * the flash before anything is sent.
     */
    public final void flash(TuneData2 tune, Ds2Flasher$Mode mode, Verdict verdict) {
        try {
            DmeFamily family = tune.descriptor.family;
            if (verdict != null && verdict.confirmed && verdict.family != family) {
                throw new FlashException("This file is for " + family + " but the DME is " + verdict.family + ". Nothing was written.", false, null, 6);
            }
            List<FlashBlock> blocks = FlashHelpers.writeRegions(tune, mode);
            DmeReader reader = new DmeReader(link, tune.descriptor, log);
            reader.runAtFastSpeed(() -> {
                try {
                    write(tune, blocks);
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
                return kotlin.Unit.INSTANCE;
            });
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private void write(TuneData2 tune, List<FlashBlock> blocks) throws IOException, InterruptedException {
        report(Ds2Flasher$Stage.UNLOCK, 0, 1);
        if (!ops.unlock(true)) {
            if (pageCallback != null) {
                pageCallback.a();
            }
            throw new FlashException("The DME refused the unlock key. Nothing was written.", false,
                    "Turn the key off for 10 seconds, then on again, before the next try.", 2);
        }
        report(Ds2Flasher$Stage.UNLOCK, 1, 1);
        report(Ds2Flasher$Stage.PREPARE, 0, 1);
        if (dmeInfoCallback != null) {
            dmeInfoCallback.a();
        }
        report(Ds2Flasher$Stage.PREPARE, 1, 1);
        for (FlashBlock block : blocks) {
            boolean program = "program".equals(block.kind);
            List<AddressRange> ranges = new ArrayList<>();
            ranges.add(new AddressRange(block.first, block.last, block.kind));
            ranges.addAll(block.extraRanges);
            int total = 0;
            for (AddressRange range : ranges) {
                total += range.end - range.start;
            }
            Ds2Flasher$Stage eraseStage = program ? Ds2Flasher$Stage.ERASE_PROGRAM : Ds2Flasher$Stage.ERASE_CAL;
            Ds2Flasher$Stage writeStage = program ? Ds2Flasher$Stage.WRITE_PROGRAM : Ds2Flasher$Stage.WRITE_CAL;
            Ds2Flasher$Stage finishStage = program ? Ds2Flasher$Stage.FINALIZE_PROGRAM : Ds2Flasher$Stage.FINALIZE_CAL;
            for (int i = 0; i < ranges.size(); i++) {
                report(eraseStage, i, ranges.size());
                ops.erase(dmeAddress(tune.descriptor, ranges.get(i).start + tune.addressOffset));
            }
            report(eraseStage, ranges.size(), ranges.size());
            int before = 0;
            int frames = 0;
            report(writeStage, 0, total);
            for (AddressRange range : ranges) {
                final int base = before;
                final int all = total;
                frames += ops.write(dmeAddress(tune.descriptor, range.start + tune.addressOffset), tune.bytes, range.start,
                        range.end - range.start, (done, count) -> {
                            int now = base + ((Integer) done).intValue();
                            if (now < all) {
                                report(writeStage, now, all);
                            }
                            return kotlin.Unit.INSTANCE;
                        });
                before += range.end - range.start;
            }
            report(writeStage, total, total);
            for (int i = 0; i < ranges.size(); i++) {
                report(finishStage, i, ranges.size());
                ops.finish(dmeAddress(tune.descriptor, ranges.get(i).start + tune.addressOffset));
            }
            report(finishStage, ranges.size(), ranges.size());
            log.b(String.format(Locale.US, "Wrote the %s section: %d bytes in %d writes", block.kind, total, frames));
        }
        report(Ds2Flasher$Stage.DONE, 0, 0);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
