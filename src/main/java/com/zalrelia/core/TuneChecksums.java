package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link Checksums} under the names the flash and read pages use. All checksum work is done by
 * Checksums; this class only adds those names.
 */
public abstract class TuneChecksums extends Checksums {

    /** The program CRC block. */
    public static final Block programCrc = programBlock;

    /** The block whose failure alone doesn't mark a read bad: the boot CRC. */
    public static final Block exemptBlock = bootBlock;

    /** Every checksum of the tune, as {@link #readAllBlocks} reads them. */
    public static ArrayList verifyAll(TuneData2 tune) {
        return readAllBlocks(tune);
    }

    /**
     * One checksum block of the tune, or null when its descriptor can't be read. {@link #altMonitor}
     * has no descriptor and is read by {@link #getAltMonitor}.
     */
    public static ChecksumResult find(TuneData2 tune, Block block) {
        if (block == altMonitor) {
            return getAltMonitor(tune);
        }
        return readBlock(tune, block);
    }

    /** The program monitor checksum, or null. */
    public static ChecksumResult programMonitor(TuneData2 tune) {
        return getProgramMonitor(tune);
    }

    /** The calibration monitor checksum, or null. */
    public static ChecksumResult calibrationMonitor(TuneData2 tune) {
        return getCalibrationMonitor(tune);
    }

    /** Rewrites the checksums of {@code tune} against {@code reference}; see {@link #fixChecksums}. */
    public static ArrayList fix(TuneData2 tune, TuneData2 reference) {
        return fixChecksums(tune, reference);
    }

    /** Same as {@link #fix}. */
    public static ArrayList fixAll(TuneData2 tune, TuneData2 reference) {
        return fixChecksums(tune, reference);
    }

    /** Offsets in the program part where {@code tune} differs from {@code reference}. */
    public static List programChanges(TuneData2 tune, TuneData2 reference) {
        return changedOffsets(tune, reference);
    }

    /**
     * The MS41 checksum over data[from..to], both ends inclusive, from seed: the same CRC-16 as
     * {@link #crc16} (the MS41 tune header is checked with it from the same seed word).
     */
    public static int checksumV(int from, int to, int seed, byte[] data) {
        return crc16(from, to, seed, data);
    }
}
