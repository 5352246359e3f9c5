/*
 * Parses and checks an ECU image given as bytes. The constructor finds the identifier block, picks
 * bank and image sizes for the variant, and classifies the file as a full read of both CPUs or a
 * read of the two calibration banks. That layout fixes the two tune offsets that every later
 * method uses. lookup maps ECU addresses onto those offsets. getChecksums and checksumSummary
 * compare stored and computed checksums for tune, boot and program areas, and fixChecksums writes
 * corrected words into bytes. A copy taken at construction, workingBytes, is returned by snapshot
 * and cloned by slice.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import collections.ArrayLists;
import collections.IterableJoins;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import numbers.MathUtils;
import progressions.IndexRange;
import progressions.IndexRangeIterator;
import app.tasks.ResultTask;
import text.Encodings;
import values.AxisTriple;
import values.LazyValue;
import values.ValuePair;

public final class MssImage implements DataSource {
    /**
     * The opened image; fixChecksums writes its corrections straight into this array.
     */
    public final byte[] bytes;
    /**
     * Copy of bytes made at construction; fixChecksums compares program areas against it to decide
     * whether they changed.
     */
    public final byte[] workingBytes;
    public final String variant;
    /**
     * Length of one calibration bank: 16384 for the 16K-bank variant, 32768 otherwise.
     */
    public final int bankSize;
    /**
     * Image size of one CPU: 262144 for the 16K-bank variant, 524288 otherwise; a full read is
     * twice this long and CPU 2's data starts here.
     */
    public final int imageSize;
    public final String idText;
    /**
     * Offsets of the two tune banks within bytes; tuneOffset1 comes from the identifier position,
     * tuneOffset2 from the layout test in the constructor.
     */
    public final int tuneOffset1;
    public final int tuneOffset2;

    /**
     * True for a full two-CPU read; boot and program checksums are only read or fixed when this is
     * true.
     */
    public final boolean fullRead;

    public MssImage(byte[] bytes) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        // Must be set before the layout test, because byteAt reads this field.
        this.bytes = bytes;

        // findSwid returns the variant name and the offset of the identifier text, or null when it
        // finds neither.
        ValuePair tuneLocation = TuneFileInspector.findSwid(bytes);
        if (tuneLocation == null) {
            throw new IllegalArgumentException("This isn't an MSS54 file.");
        }
        String localVariant = (String) tuneLocation.first;
        int localClusterOffset = ((Number) tuneLocation.second).intValue();
        this.variant = localVariant;

        boolean is54 = Intrinsics.areEqual(variant, "MSS54");
        this.bankSize = is54 ? BANK_SIZE_MSS54 : BANK_SIZE_MSS50;
        this.imageSize = is54 ? FULL_IMAGE_MSS54 : FULL_IMAGE_MSS50;
        // The first tune bank starts HEADER_OFFSET bytes before the identifier; e.g. an identifier
        // at 49080 gives tuneOffset1 = 32768.
        this.tuneOffset1 = localClusterOffset - HEADER_OFFSET;

        // Tell a full read of both CPUs apart from a calibration read of the two banks
        if (bytes.length == imageSize * 2 && tuneOffset1 == 32768 && byteAt(this, 32768 + imageSize) == 2) {
            // Full read: the file is two images long, the first tune bank is at 32768, and a 2 at
            // 32768 + imageSize marks the second tune bank there.
            this.fullRead = true;
            this.tuneOffset2 = 32768 + imageSize;
        } else if (bytes.length == bankSize * 2 && tuneOffset1 == bankSize && byteAt(this, 0) == 2) {
            this.fullRead = false;
            this.tuneOffset2 = 0;
        } else if (bytes.length == bankSize * 2 && tuneOffset1 == 0 && byteAt(this, bankSize) == 2) {
            this.fullRead = false;
            this.tuneOffset2 = bankSize;
        } else {
            throw new IllegalArgumentException("This " + variant + " file isn't laid out like a full read or a calibration read.");
        }

        this.idText = new String(bytes, localClusterOffset, 16, Encodings.ID_CHARSET);
        // A separate array, so later writes to bytes by fixChecksums leave it unchanged.
        byte[] working = Arrays.copyOf(bytes, bytes.length);
        Intrinsics.checkNotNullExpressionValue(working, "copyOf(...)");
        if (working.length != bytes.length) {
            throw new IllegalArgumentException("The opened image and the working image differ in size");
        }
        this.workingBytes = working;
        this.memoryMap = new LazyValue(new ResultTask(3, this));
    }

    public final LazyValue memoryMap;

    // Unsigned byte at the given offset, or -1 when it lies outside the image
    public static final int byteAt(MssImage image, int at) {
        if (at < 0 || at >= image.bytes.length) {
            return -1;
        }
        // Masking with 255 turns the signed byte into 0..255, so 0xFF reads as 255 and -1 stays
        // free to mean out of range.
        return image.bytes[at] & 255;
    }

    @Override
    public final boolean isVirtual() {
        return true;
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }

    // Maps an address in the ECU's 32K or 512K address space to an offset in this image
    @Override
    public final Integer lookup(int address, int region, int count) {
        // Only the 16K-bank variant is mapped, and a count below 1 finds nothing.
        if (!Intrinsics.areEqual(this.variant, "MSS54") || count < 1) {
            return null;
        }
        int at;
        // Region 32768 takes the address as is; region 524288 maps two 16K windows, 294912..311295
        // onto 0..16383 and 32768..49151 onto 16384..32767.
        if (region != 32768) {
            if (region != 524288) {
                return null;
            }
            if (294912 <= address && address < 311296) {
                at = address - 294912;
            } else if (32768 <= address && address < 49152) {
                at = address - 16384;
            } else {
                at = -1;
            }
        } else {
            at = address;
        }
        // An unmapped address in the 512K region still resolves, as a direct offset, for a full
        // read whose bytes cover the whole range.
        if (at < 0) {
            if (region == 524288 && this.fullRead && address >= 0 && count + address <= this.bytes.length) {
                return Integer.valueOf(address);
            }
            return null;
        }
        // Rejects ranges that run past 32K or cross the 16K boundary, since the halves come from
        // different banks; e.g. at 16380 with count 8 crosses and returns null.
        if (at + count > 32768 || (at < 16384) != ((at + count) - 1 < 16384)) {
            return null;
        }
        // The lower half maps into the bank at tuneOffset2 and the upper half into tuneOffset1;
        // e.g. at 16400 with tuneOffset1 32768 gives 16 + 32768 = 32784.
        boolean inFirst = at < 16384;
        int offset = at - (inFirst ? 0 : 16384);
        return Integer.valueOf(offset + (inFirst ? this.tuneOffset2 : this.tuneOffset1));
    }

    // True when the 16K range is blank (every byte 0xFF)
    public final boolean isBootBlank(boolean second) {
        // Only a full read holds these areas, so a calibration read never counts as blank.
        if (!this.fullRead) {
            return false;
        }
        // Scans the first 16K of CPU 1, or with second set the 16K starting at imageSize for CPU
        // 2.
        IndexRange range = second ? MathUtils.until(this.imageSize, this.imageSize + 16384) : MathUtils.until(0, 16384);
        if ((range instanceof Collection) && ((Collection) range).isEmpty()) {
            return true;
        }
        Iterator rangeIt = range.iterator();
        while (true) {
            IndexRangeIterator rangeIterator = (IndexRangeIterator) rangeIt;
            if (!rangeIterator.hasMore) {
                return true;
            }
            int index = rangeIterator.nextInt();
            // -1 is the signed form of 0xFF, so any other byte means the area is not blank.
            if (this.bytes[index] != -1) {
                return false;
            }
        }
    }

    /**
     * Returns the bankSize bytes of one tune bank, starting at tuneOffset2 when second is true and
     * tuneOffset1 otherwise.
     */
    public final byte[] getCalibration(boolean second) {
        if (!Intrinsics.areEqual(this.variant, "MSS54")) {
            throw new IllegalStateException("Only the MSS54 has a 16K calibration");
        }
        int start = second ? this.tuneOffset2 : this.tuneOffset1;
        return ArrayLists.copyRange(start, this.bankSize + start, this.bytes);
    }

    /**
     * Returns the working copy rather than bytes, so it does not include checksum fixes made
     * later.
     */
    @Override
    public final byte[] snapshot() {
        return this.workingBytes;
    }

    /**
     * Builds a new image from a fresh copy of the working bytes, so all parsing and layout checks
     * run again and can throw the constructor's exceptions.
     */
    @Override
    public final DataSource slice() {
        byte[] copy = Arrays.copyOf(this.workingBytes, this.workingBytes.length);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return new MssImage(copy);
    }

    // Big-endian 16-bit word at the given offset
    public final int readWordOf(int at) {
        // E.g. bytes 0x12 then 0x34 give 0x1234 (4660).
        return ((this.bytes[at] & 255) << 8) | (this.bytes[at + 1] & 255);
    }

    /**
     * The stored word sits at bank offset 16380. The 16K-bank variant computes over bank offsets
     * 0..16379 starting from 17408; the other variant computes over 0..16379 from 0, then
     * continues from that result over 16384..32767.
     */
    public final HexPair tuneChecksum(int startOfMemory, String title) {
        int stored = readWordOf(startOfMemory + 16380);
        int computed;
        if (Intrinsics.areEqual(this.variant, "MSS54")) {
            computed = TuneChecksums.crc16(startOfMemory, startOfMemory + 16379, 17408, bytes);
        } else {
            computed = TuneChecksums.crc16(startOfMemory + 16384, startOfMemory + 32767, TuneChecksums.crc16(startOfMemory, startOfMemory + 16379, 0, bytes), bytes);
        }
        return new HexPair(title, Integer.valueOf(stored), Integer.valueOf(computed));
    }

    /**
     * A calibration read yields only the two tune checks; a full read yields six, ordered boot,
     * program and tune for CPU 1, then the same for CPU 2.
     */
    public final List<HexPair> getChecksums() {
        HexPair tune1 = tuneChecksum(this.tuneOffset1, "Tune CPU 1");
        HexPair tune2 = tuneChecksum(this.tuneOffset2, "Tune CPU 2");
        if (!this.fullRead) {
            return ArrayLists.listOf(new HexPair[]{tune1, tune2});
        }
        // CPU 1's boot word sits at 16382 after a checksum over 0..16381; CPU 2's sits at
        // imageSize + 16354 after imageSize..imageSize + 16353.
        Integer bootStored1 = readWordOf(16382);
        int bootComputed1 = TuneChecksums.crc16(0, 16381, 0, bytes);
        HexPair boot1 = new HexPair("Boot CPU 1", bootStored1, bootComputed1);
        HexPair program1 = programChecksum(0, REGION_PROGRAM_CPU1, "Program CPU 1");

        Integer bootStored2 = readWordOf(this.imageSize + 16354);
        int bootComputed2 = TuneChecksums.crc16(this.imageSize, this.imageSize + 16353, 0, bytes);
        HexPair boot2 = new HexPair("Boot CPU 2", bootStored2, bootComputed2);
        HexPair program2 = programChecksum(this.imageSize, REGION_PROGRAM_CPU2, "Program CPU 2");
        return ArrayLists.listOf(new HexPair[]{boot1, program1, tune1, boot2, program2, tune2});
    }

    /**
     * E.g. six checks with one mismatch give "1 of 6 checksums don't match: " followed by that
     * check rendered by the converter.
     */
    public final String checksumSummary() {
        List<HexPair> all = getChecksums();
        List<HexPair> wrong = new ArrayList<>();
        for (HexPair check : all) {
            if (!check.isMatch()) {
                wrong.add(check);
            }
        }
        if (wrong.isEmpty()) {
            return all.size() + " of " + all.size() + " checksums OK";
        }
        return wrong.size() + " of " + all.size() + " checksums don't match: " + IterableJoins.joinToString(wrong, null, null, null, new com.zalrelia.pages.ValueConverter(1), 31);
    }

    /**
     * Writes each mismatched tune checksum, and on a full read each mismatched program checksum in
     * a changed program area, into bytes high byte first, logging one Fix per write.
     */
    public final ArrayList fixChecksums() {
        ArrayList log = new ArrayList();
        List tunes = ArrayLists.listOf(new ValuePair[]{new ValuePair("Tune CPU 1", this.tuneOffset1), new ValuePair("Tune CPU 2", this.tuneOffset2)});
        Iterator it = tunes.iterator();
        while (it.hasNext()) {
            ValuePair pair = (ValuePair) it.next();
            String title = (String) pair.first;
            int offset = ((Number) pair.second).intValue();
            HexPair check = tuneChecksum(offset, title);
            Integer num = check.expected;
            // A check without an expected value is left alone.
            if (!check.isMatch() && num != null) {
                this.bytes[offset + 16380] = (byte) (num.intValue() >> 8);
                this.bytes[offset + 16381] = (byte) num.intValue();
                log.add(new Fix(title, num.intValue()));
            }
        }
        if (!this.fullRead) {
            return log;
        }
        List programs = ArrayLists.listOf(new AxisTriple[]{new AxisTriple("Program CPU 1", 0, REGION_PROGRAM_CPU1), new AxisTriple("Program CPU 2", this.imageSize, REGION_PROGRAM_CPU2)});
        Iterator it2 = programs.iterator();
        while (it2.hasNext()) {
            AxisTriple axisTriple = (AxisTriple) it2.next();
            String title2 = (String) axisTriple.first;
            int start = ((Number) axisTriple.second).intValue();
            int length = ((Number) axisTriple.third).intValue();
            // The four bytes at start + length hold a big-endian record size; the program checksum
            // word lies that far from start.
            int spot = start + length;
            int recordSize = ((this.bytes[spot] & 255) << 24) | ((this.bytes[spot + 1] & 255) << 16) | ((this.bytes[spot + 2] & 255) << 8) | (this.bytes[spot + 3] & 255);
            // Uses the same bounds as programChecksum: sizes of 65536 or less, or ones leaving no
            // room for the word inside one image, are skipped.
            if (recordSize > 65536 && recordSize + 2 <= this.imageSize) {
                int tail = recordSize + start;
                // Only rewrite a program checksum when the program area differs from the working copy
                boolean changed = false;
                // Compares from start + 65536 up to the checksum word, the same area
                // programChecksum computes over.
                IndexRange range = MathUtils.until(65536 + start, tail);
                if (!((range instanceof Collection) && ((Collection) range).isEmpty())) {
                    Iterator rangeIt = range.iterator();
                    while (true) {
                        IndexRangeIterator rangeIterator = (IndexRangeIterator) rangeIt;
                        if (!rangeIterator.hasMore) {
                            break;
                        }
                        int k = rangeIterator.nextInt();
                        if (this.bytes[k] != this.workingBytes[k]) {
                            changed = true;
                            break;
                        }
                    }
                }
                if (changed) {
                    HexPair check2 = programChecksum(start, length, title2);
                    Integer num2 = check2.expected;
                    if (!check2.isMatch() && num2 != null) {
                        this.bytes[tail] = (byte) (num2.intValue() >> 8);
                        this.bytes[tail + 1] = (byte) num2.intValue();
                        log.add(new Fix(title2, num2.intValue()));
                    }
                }
            }
        }
        return log;
    }

    /**
     * Reads the record size at start + definedLength and returns a check with no values when it is
     * out of range; otherwise compares the word at start + size with a checksum from start + 65536
     * up to the byte before it; e.g. size 200000 at start 0 puts the word at 200000.
     */
    public final HexPair programChecksum(int startOfMemory, int definedLength, String title) {
        int recordSize = ((this.bytes[startOfMemory + definedLength] & 255) << 24) | ((this.bytes[(startOfMemory + definedLength) + 1] & 255) << 16) | ((this.bytes[(startOfMemory + definedLength) + 2] & 255) << 8) | (this.bytes[(startOfMemory + definedLength) + 3] & 255);
        if (recordSize <= 65536 || recordSize + 2 > this.imageSize) {
            return new HexPair(title, null, null);
        }
        int crcStart = startOfMemory + recordSize;
        Integer stored = readWordOf(crcStart);
        int computed = TuneChecksums.crc16(startOfMemory + 65536, crcStart - 1, 0, bytes);
        return new HexPair(title, stored, Integer.valueOf(computed));
    }

    /**
     * Returns characters 8 to 11 of the identifier text.
     */
    public final String readId() {
        String substring = this.idText.substring(8, 12);
        Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
        return substring;
    }

    /**
     * Returns the id only for the 16K-bank variant and only when knownIds contains it; otherwise
     * null.
     */
    public final String getKnownId() {
        String id = readId();
        if (Intrinsics.areEqual(this.variant, "MSS54") && knownIds.contains(id)) {
            return id;
        }
        return null;
    }

    /**
     * E.g. a full read of 524288 bytes gives "Full 512K".
     */
    public final String describe() {
        return (this.fullRead ? "Full " : "Partial ") + (this.bytes.length / 1024) + "K";
    }

    public static final List<String> knownIds = ArrayLists.listOf(new String[]{"1501", "2101", "2601", "2801"});

    /**
     * In each pair the first size applies to the 16K-bank variant; the constructor picks between
     * them.
     */
    private static final int FULL_IMAGE_MSS54 = 262144;
    private static final int FULL_IMAGE_MSS50 = 524288;
    private static final int BANK_SIZE_MSS54 = 16384;
    private static final int BANK_SIZE_MSS50 = 32768;
    private static final int HEADER_OFFSET = 16312;

    /**
     * Distance from each CPU's program start to its four-byte record-size field.
     */
    private static final int REGION_PROGRAM_CPU1 = 66084;
    private static final int REGION_PROGRAM_CPU2 = 66184;
}
