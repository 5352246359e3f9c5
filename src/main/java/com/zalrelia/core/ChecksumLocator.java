/*
 * Finds the checksummed blocks of an Ms42TuneFile image, recomputes their CRC and decides whether
 * the image may be written. Each region reader reads descriptor addresses from fixed offsets and
 * checks each one with toBoundedIndex. Where a block has a range table, it parses it with
 * readChecksumEntries. It then hands the ranges to buildChecksumBlock, which chains
 * TuneChecksums.crc16 over them. Any address outside the file, or any table that fails a check,
 * makes the reader return null. validationError vets a file with these readers.
 * onlyDiffersInExemptRanges compares an image against a reference using the shared exemptRanges
 * list.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import t.b_2;
import t.d_2;

public abstract class ChecksumLocator {
    /**
     * Shared by every caller, with each entry's a and b used as inclusive bounds. Being
     * copy-on-write, every iteration works on a snapshot, so ranges added while a comparison runs
     * don't disturb it.
     */
    public static final CopyOnWriteArrayList exemptRanges = new CopyOnWriteArrayList();

    // True only when there are differences and every differing offset lies inside one of the exempt ranges.
    public static final boolean onlyDiffersInExemptRanges(Ms42TuneFile t, TuneData2 reference) {
        // Returns false when there are no differences at all, so an identical image never counts
        // as differing only in exempt ranges.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reference, "reference");
        List diffs = findDifferingOffsets(t, reference);
        if (diffs.isEmpty()) {
            return false;
        }
        if (!diffs.isEmpty()) {
            Iterator iterator = diffs.iterator();
            nextOffset:
            while (iterator.hasNext()) {
                int offset = ((Number) iterator.next()).intValue();
                CopyOnWriteArrayList copyOnWriteArrayList = exemptRanges;
                // With no exempt ranges nothing can be covered, so any differing offset makes the
                // answer false.
                if (copyOnWriteArrayList != null && copyOnWriteArrayList.isEmpty()) {
                    return false;
                }
                Iterator iterator2 = copyOnWriteArrayList.iterator();
                while (iterator2.hasNext()) {
                    b_2 r = (d_2) iterator2.next();
                    kotlin.jvm.internal.Intrinsics.checkNotNull(r);
                    int first = r.a;
                    // Both ends are inclusive: for a range with a=0x10000 and b=0x100FF, offsets
                    // 0x10000 and 0x100FF are covered, while 0x10100 falls through to the next
                    // range.
                    if (offset <= r.b && first <= offset) {
                        continue nextOffset;
                    }
                }
                // No range covered this offset, and a single uncovered difference decides the
                // whole answer.
                return false;
            }
        }
        return true;
    }

    public static final ChecksumResult readChecksumRegion(Ms42TuneFile t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        // The boot-block addresses are read from fixed offsets only in the full layout; other
        // layouts yield no boot block.
        if (t.layout != TuneFile.Layout.FULL_512K) {
            return null;
        }
        byte[] data = t.data;
        // Both bounds are 32-bit little-endian values; one with the top bit set reads as a
        // negative int, and toBoundedIndex rejects it.
        int rawLow = readUint32Le(data, 0x3C28);
        Integer low = toBoundedIndex(t, rawLow);
        if (low == null) {
            return null;
        }
        int rawHigh = readUint32Le(data, 0x3C2C);
        Integer high = toBoundedIndex(t, rawHigh);
        if (high == null) {
            return null;
        }
        int high2 = high.intValue();
        // The range must not run backwards and must end below 0x10000: low 0 with high 0x3BFF
        // passes, while high 0x10000 fails.
        if (high2 < low.intValue() || high2 >= 65536) {
            return null;
        }
        // The CRC seed is the 16-bit word at 0x3FE6, and the block is one range from low to high.
        int crcStart = readUint16Le(data, 0x3FE6);
        return buildChecksumBlock(t, TuneChecksums.bootBlock.name, 0x3C24, crcStart, TuneUtil.singleList(new d_2(low.intValue(), high2, 1)));
    }

    public static final ChecksumResult readProgramChecksumRegion(Ms42TuneFile t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        byte[] data = t.data;
        // Null for non-full layouts, which keeps the fixed reads below from running on such an
        // image.
        Number programEnd = readProgramChecksum(t);
        if (programEnd == null) {
            return null;
        }
        Integer startIdx = toBoundedIndex(t, programEnd.intValue());
        if (startIdx == null) {
            return null;
        }
        int start = startIdx.intValue();
        // The 32-bit value at 0x502D2 is the address of the word that seeds the CRC.
        int rawEnd = readUint32Le(data, 0x502D2);
        Integer endIdx = toBoundedIndex(t, rawEnd);
        if (endIdx == null) {
            return null;
        }
        int end = endIdx.intValue();
        // ModeFilter(t, 1) maps each raw table address; a null mapping or a malformed table drops
        // the whole block.
        List ranges = readChecksumEntries(t, start, new ModeFilter(t, 1));
        if (ranges == null) {
            return null;
        }
        int crcStart = readUint16Le(data, end);
        return buildChecksumBlock(t, TuneChecksums.programBlock.name, start, crcStart, ranges);
    }

    public static final ChecksumResult readCalChecksumRegion(Ms42TuneFile t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        byte[] data = t.data;
        if (t.layout == TuneFile.Layout.FULL_512K) {
            Number calOffset = readCalibrationOffset(t);
            // readCalibrationOffset returns a plain int, so only the bounds checks can reject it
            // here.
            Integer calIdx = toBoundedIndex(t, calOffset.intValue());
            if (calIdx == null) {
                return null;
            }
            int calOff = calIdx.intValue();
            // The table must start in 0x48000..0x4FFFF; the stock value 0x4FEE0 does.
            if (calOff < 0x48000 || calOff >= 0x50000) {
                return null;
            }
            int rawEnd = readUint32Le(data, 0x502F6);
            Integer endIdx = toBoundedIndex(t, rawEnd);
            if (endIdx == null) {
                return null;
            }
            int end = endIdx.intValue();
            List ranges = readChecksumEntries(t, calOff, new ModeFilter(t, 0));
            if (ranges == null) {
                return null;
            }
            int crcStart = readUint16Le(data, end);
            return buildChecksumBlock(t, TuneChecksums.calibrationBlock.name, calOff, crcStart, ranges);
        }
        // Other layouts use a fixed table at 0x7EE0 and take the CRC seed from the word at offset
        // 12.
        List ranges2 = readChecksumEntries(t, 0x7EE0, new ConversionFunction2(13));
        if (ranges2 == null) {
            return null;
        }
        int crcStart2 = readUint16Le(data, 12);
        return buildChecksumBlock(t, TuneChecksums.calibrationBlock.name, 0x7EE0, crcStart2, ranges2);
    }

    public static final Integer toBoundedIndex(Ms42TuneFile t, int i) {
        // Accepts 0 through length-1: in a 0x80000-byte array, 0x7FFFF passes, while 0x80000 or
        // any negative value gives null.
        if (i >= 0 && i < t.data.length) {
            return Integer.valueOf(i);
        }
        return null;
    }

    // 24-bit address: low word at 0x502CE, high byte at 0x502D0.
    public static final Integer readProgramChecksum(Ms42TuneFile t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        if (t.layout != TuneFile.Layout.FULL_512K) {
            return null;
        }
        byte[] data = t.data;
        // Example: byte 0x05 at 0x502D0 and word 0x0306 at 0x502CE give 0x50306, the value
        // validationError expects.
        int b0 = (data[0x502D0] & 255) << 16;
        int b1 = readUint16Le(data, 0x502CE);
        return b0 | b1;
    }

    // 24-bit address: low word at 0x502F2, high byte at 0x502F4.
    public static final int readCalibrationOffset(Ms42TuneFile t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        if (t.layout != TuneFile.Layout.FULL_512K) {
            // Non-full layouts report the fixed table address 0x7EE0, the same one
            // readCalChecksumRegion falls back to.
            return 0x7EE0;
        }
        byte[] data = t.data;
        // Example: byte 0x04 and word 0xFEE0 give 0x4FEE0, the stock value validationError checks
        // for.
        int b0 = (data[0x502F4] & 255) << 16;
        int b1 = readUint16Le(data, 0x502F2);
        return b0 | b1;
    }

    public static final String validationError(Ms42TuneFile t) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        // Returns null when every check passes, otherwise the message of the first failing check.
        // The version check comes first, so the later checks only run on a supported version.
        if (!t.isFirmware0110C6() && !t.is0110Ca()) {
            return b.f_2.m("This MS42 runs software \"", w.g_2.e0(t.getVersion()).toString(), "\". VaneWorks only supports writing 0110C6 and 0110CA.");
        }
        // Only the full layout is checked against the stock addresses 0x50306 and 0x4FEE0; other
        // layouts skip straight to the calibration check.
        if (t.layout == TuneFile.Layout.FULL_512K) {
            Integer addr = readProgramChecksum(t);
            if (addr == null || addr.intValue() != 0x50306 || readCalibrationOffset(t) != 0x4FEE0) {
                return String.format(b.f_2.m("This file's checksum table doesn't look like stock ", t.calId, " (program 0x%X, cal 0x%X), so VaneWorks won't trust it."), Arrays.copyOf(new Object[]{readProgramChecksum(t), Integer.valueOf(readCalibrationOffset(t))}, 2));
            }
        }
        // Last, the calibration block itself must parse.
        if (readCalChecksumRegion(t) == null) {
            return "Couldn't find the calibration checksum in this file.";
        }
        return null;
    }

    public static final List findDifferingOffsets(Ms42TuneFile t, TuneData2 reference) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
        byte[] data = t.data;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(reference, "reference");
        byte[] orig = reference.data;
        // A non-full layout, or a reference of a different length, is not compared byte by byte.
        if (t.layout != TuneFile.Layout.FULL_512K || orig.length != data.length) {
            return e.z.a;
        }
        d_2 firstRegion = n.o.o(65536, 0x48000);
        d_2 secondRegion = n.o.o(0x50000, 0x80000);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(firstRegion, "<this>");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(secondRegion, "elements");
        ArrayList offsets;
        if ((Object) firstRegion instanceof Collection) {
            offsets = e.q_2.S0((Collection) (Object) firstRegion, secondRegion);
        } else {
            offsets = new ArrayList();
            e.w_2.x0(firstRegion, offsets);
            e.w_2.x0(secondRegion, offsets);
        }
        List diffs = new ArrayList();
        int size = offsets.size();
        int i = 0;
        // Keeps each offset whose byte differs from the reference, in the order offsets holds
        // them.
        while (i < size) {
            Object element = offsets.get(i);
            i++;
            int offset = ((Number) element).intValue();
            if (data[offset] != orig[offset]) {
                diffs.add(element);
            }
        }
        return diffs;
    }

    // Runs the CRC over every range, starting from crc, and pairs it with the word at descriptorAddr.
    public static final ChecksumResult buildChecksumBlock(Ms42TuneFile t, String block, int descriptorAddr, int crc, List ranges) {
        // Ranges are processed in list order, and each crc16 result seeds the next range, so
        // reordering the entries changes the final crc.
        Iterator iterator = ranges.iterator();
        while (iterator.hasNext()) {
            b_2 r = (d_2) iterator.next();
            byte[] data = t.data;
            crc = TuneChecksums.crc16(r.a, r.b, crc, data);
        }
        return new ChecksumResult(block, readUint16Le(t.data, descriptorAddr), crc, ranges);
    }

    // Descriptor: entry count at +2, then up to 16 entries of two 32-bit addresses (start, end).
    public static final ArrayList readChecksumEntries(Ms42TuneFile t, int descriptorAddr, p.l_2 addressAt) {
        byte[] data = t.data;
        // The 4-byte header must lie inside the array before the count at +2 can be read.
        if (descriptorAddr < 0 || descriptorAddr + 4 > data.length) {
            return null;
        }
        int entryCount = readUint16Le(data, descriptorAddr + 2);
        // Accepts 1 to 16 entries whose 8-byte slots all fit. For example, 3 entries at 0x7EE0 end
        // at 0x7EE0+4+24 = 0x7EFC, which must not exceed data.length.
        if (entryCount < 1 || entryCount >= 17 || (descriptorAddr + 4) + (entryCount * 8) > data.length) {
            return null;
        }
        ArrayList ranges = new ArrayList();
        for (int i = 0; i < entryCount; i++) {
            int off = i * 8;
            // Entry i starts at descriptorAddr+4+8i and ends at descriptorAddr+8+8i. addressAt
            // maps each raw value, and a null from it rejects the whole table.
            Integer low = (Integer) addressAt.b(Integer.valueOf(readUint32Le(data, (descriptorAddr + 4) + off)));
            if (low == null) {
                return null;
            }
            int low2 = low.intValue();
            Integer high = (Integer) addressAt.b(Integer.valueOf(readUint32Le(data, (descriptorAddr + 8) + off)));
            if (high == null) {
                return null;
            }
            int high2 = high.intValue();
            // An entry that runs backwards rejects the whole table rather than being skipped.
            if (high2 < low2) {
                return null;
            }
            ranges.add(new d_2(low2, high2, 1));
        }
        return ranges;
    }

    public static final int readUint16Le(byte[] b, int i) {
        // Little-endian: bytes 0x34 then 0x12 give 0x1234. Masking with 255 stops a signed byte
        // from spreading its sign bits.
        int low = b[i] & 255;
        int high = b[i + 1] & 255;
        return (high << 8) | low;
    }

    public static final int readUint32Le(byte[] b, int i) {
        // Low word first: bytes 78 56 34 12 give 0x12345678, and values from 0x80000000 up come
        // out negative.
        int lo = readUint16Le(b, i);
        int hi = readUint16Le(b, i + 2);
        return (hi << 16) | lo;
    }
}
