/*
 * Identifies MS41 tunes and reads MS41 images through a DmeReader. It works in DS2 addresses but
 * stores a 256K image with the two 16K halves of each 32K swapped, so address a sits at file
 * offset a ^ 0x4000; a calibration-only image instead starts at address 65536. probeTune parses
 * the tune header at 0x10000 and checks it against the three-fold program descriptor at 0x2000,
 * naming the variant from the static ID tables. readImage reads once, then re-reads chosen areas
 * and settles disagreements with a third read, for up to four passes. The other helpers parse
 * headers and descriptors, test segment-table reply frames and check tune-ID strings against the
 * same tables.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import util.CarParser;
import app.tasks.TextHelper;

/**
 * Every member is static; the tables are filled once in the static initialiser at the end.
 */
public final class Ms41Support {
    /**
     * Bounds (.a and .b) that isValidSegmentTable keeps program segments away from.
     */
    public static final t.d_2 calibrationRange = n.o.o(49152, 65536);
    /**
     * Offsets of the three copies of the 4-character compat ID, given as DS2 addresses.
     * parseDescriptor subtracts 8192 (0x2000) to index a block read from there, so with base 0
     * they fall at 7, 19 and 31.
     */
    public static final List compatIdOffsets = e.o.n0(new Integer[]{8199, 8211, 8223});
    /**
     * Offsets of the three copies of the 7-digit ID, handled like compatIdOffsets. With base 0
     * they fall at 37, 44 and 51, each 7 long, so the last ends at 58, exactly the length
     * probeTune reads.
     */
    public static final List calIdOffsets = e.o.n0(new Integer[]{8229, 8236, 8243});
    /**
     * Four bytes that must open a standard tune header for parseTuneHeader to accept it.
     */
    public static final byte[] programSignature = {(byte) 78, (byte) 0, (byte) 255, (byte) 255};
    /**
     * Four bytes that open the early header layout, whose fields sit further along and which
     * carries a CRC.
     */
    public static final byte[] altSignature = {(byte) 30, (byte) 0, (byte) 255, (byte) 255};
    /**
     * Addresses readImage re-checks even in chunks it does not take whole, unless they are trusted
     * or already re-read.
     */
    public static final t.d_2 reservedRange = n.o.o(7188, 8448);
    /**
     * Maps 7-digit IDs to variant names; it is declared as Object and cast to Map at each use.
     */
    public static final Object knownCompatIds;
    /**
     * Further 7-digit IDs that isKnownId accepts but that carry no variant name.
     */
    public static final Set knownCalIds;
    /**
     * Matches a variant name (MS41, MS41.0, MS41.1 or MS41.2), one space, then a 7-digit ID or the
     * word "unconfirmed" or "non-flash".
     */
    public static final q.n_2 tuneIdPattern;

    /**
     * True only when str has exactly i5 characters and each is an ASCII digit; ':' is the
     * character right after '9'. With i5 of 0, an empty string passes.
     */
    public static boolean isDigitsOfLength(int i5, String str) {
        if (str.length() != i5) {
            return false;
        }
        int length = str.length();
        for (int i6 = 0; i6 < length; i6++) {
            char charAt = str.charAt(i6);
            if ('0' > charAt || charAt >= ':') {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds the read list for a full image: seven fixed 16K sections (the first three flagged
     * false, the calibration ones true), followed by program sections for each index n.o.o(0, 8)
     * yields.
     */
    public static final ArrayList defaultReadPlan() {
        List t02 = e.o.n0(new ReadSpan[]{makeSection(0, "Reading bootloader section", false), makeSection(16384, "Reading bootloader section (part 2)", false), makeSection(32768, "Reading data section", false), makeSection(65536, "Reading calibration section", true), makeSection(81920, "Reading calibration section (part 2)", true), makeSection(98304, "Reading calibration section (part 3)", true), makeSection(114688, "Reading calibration section (part 4)", true)});
        t.b_2 o4 = n.o.o(0, 8);
        ArrayList arrayList = new ArrayList(e.s.v0(o4));
        Iterator it = o4.iterator();
        while (true) {
            t.c_2 it2 = (t.c_2) it;
            if (!it2.c) {
                return e.q_2.S0(t02, arrayList);
            }
            int nextInt = it2.nextInt();
            // Each program section is 16K long and starts at 131072 + index*16384; for example,
            // index 2 starts at 163840. Index 0 gets an empty label suffix, and every later index
            // gets part number index + 1.
            arrayList.add(makeSection((nextInt * 16384) + 131072, TextHelper.appendTwo("Reading program section", nextInt == 0 ? "" : TextHelper.appendIntAndString(" (part ", nextInt + 1, ")")), true));
        }
    }

    /**
     * Reads the three copies of each ID, with i5 shifting every field forward in bArr, and returns
     * the 7-digit ID as .a and the 4-digit ID as .b, or null. A field past the end reads as "" and
     * fails the digit check, so a short block gives null rather than an exception.
     */
    public static final d.b_2 parseDescriptor(byte[] bArr, int i5) {
        Iterable<Number> iterable = calIdOffsets;
        ArrayList arrayList = new ArrayList(e.s.v0(iterable));
        for (Number number : iterable) {
            arrayList.add(readAscii((number.intValue() + i5) - 8192, 7, bArr));
        }
        Iterable<Number> iterable2 = compatIdOffsets;
        ArrayList arrayList2 = new ArrayList(e.s.v0(iterable2));
        for (Number number2 : iterable2) {
            arrayList2.add(readAscii((number2.intValue() + i5) - 8192, 4, bArr));
        }
        // the descriptor holds each ID three times; all copies must agree
        if (isDigitsOfLength(7, (String) arrayList.get(0)) && e.q_2.g1(arrayList).size() == 1 && isDigitsOfLength(4, (String) arrayList2.get(0)) && e.q_2.g1(arrayList2).size() == 1) {
            return new d.b_2(arrayList.get(0), arrayList2.get(0));
        }
        return null;
    }

    /**
     * A null argument gives false. Otherwise the value from w.g_2.e0 is looked up first among the
     * keys of knownCompatIds, then in knownCalIds.
     */
    public static final boolean isKnownId(String str) {
        if (str != null) {
            str = w.g_2.e0(str).toString();
        } else {
            str = null;
        }
        return str != null && (((Map) knownCompatIds).containsKey(str) || knownCalIds.contains(str));
    }

    /**
     * Returns null when the header read fails or no header parses, and reports one "MS41 check:"
     * line to callback before returning an identity. Any throwable from the reader propagates
     * unchanged through rethrow.
     */
    public static final Ms41Identity probeTune(DmeReader dmeReader, p.l_2 callback) {
        try {
            // The 32 bytes requested at 65536 (0x10000) cover the 22 bytes a standard header needs
            // and the 32 an early header needs, since parseTuneHeader is given offset 0.
            byte[] bool = DmeReader.readBlockDefaults(dmeReader, 65536, 32, 0, 12);
            if (bool != null) {
                TuneHeader parseTuneHeader = parseTuneHeader(bool, 0);
                if (parseTuneHeader != null) {
                    String str = parseTuneHeader.calId;
                    String str2 = parseTuneHeader.compatId;
                    // An early header ends the check here: the descriptor is not read, the variant
                    // is fixed to MS41.0, and the status is NO_ANSWER with the early flag set.
                    if (parseTuneHeader.early) {
                        String L = TextHelper.joinIntsAndStrings("early MS41.0 (non-flash) tune at DS2 0x10000 (data ID ", str, ", compat ", str2, ")");
                        callback.b("MS41 check: ".concat(L));
                        return new Ms41Identity("MS41.0", str, null, Ms41.Descriptor.NO_ANSWER, true, L);
                    }
                    // 58 bytes from 0x2000 reach exactly the end of the last ID copy at offset 51.
                    byte[] bool2 = DmeReader.readBlockDefaults(dmeReader, 8192, 58, 0, 12);
                    d.b_2 parseDescriptor = bool2 != null ? parseDescriptor(bool2, 0) : null;
                    // AGREES needs a parsed descriptor whose compat ID equals the header's. A
                    // descriptor that fails to parse counts as MISMATCH, which is distinct from
                    // NO_ANSWER, where the read itself failed.
                    Ms41.Descriptor descriptor = bool2 == null ? Ms41.Descriptor.NO_ANSWER : (parseDescriptor == null || !kotlin.jvm.internal.Intrinsics.areEqual(parseDescriptor.b, str2)) ? Ms41.Descriptor.MISMATCH : Ms41.Descriptor.AGREES;
                    // Only an agreeing descriptor names the variant; otherwise it stays "MS41",
                    // which nameForCalId also returns for an unlisted ID.
                    String str3 = descriptor == Ms41.Descriptor.AGREES ? nameForCalId(parseDescriptor != null ? (String) parseDescriptor.a : null) : "MS41";
                    String str4;
                    if (bool2 == null) {
                        str4 = ", program descriptor didn't answer";
                    } else if (parseDescriptor == null) {
                        // Shows what sits where the first 7-digit copy should be, keeping only
                        // printable non-space ASCII ('!' to '~'), so raw 0xFF or control bytes
                        // never reach the log.
                        String readAscii = readAscii(37, 7, bool2);
                        StringBuilder readable = new StringBuilder();
                        int length = readAscii.length();
                        for (int i = 0; i < length; i++) {
                            char charAt = readAscii.charAt(i);
                            if ('!' <= charAt && charAt < '\u007f') {
                                readable.append(charAt);
                            }
                        }
                        String shown = readable.toString();
                        // When every byte was filtered out, the text says "nothing readable"
                        // instead of showing empty quotes.
                        str4 = TextHelper.concatThree(", but the program descriptor isn't an MS41 one ('", shown.length() == 0 ? "nothing readable" : shown, "')");
                    } else {
                        Object compat = parseDescriptor.b;
                        // With a parsed descriptor the status is either MISMATCH or AGREES; only
                        // AGREES lists the ID, its variant name and the three-fold matches.
                        str4 = descriptor != Ms41.Descriptor.AGREES ? ", but the program's compat ID " + compat + " isn't the tune's" : ", program " + parseDescriptor.a + " (x3, " + str3 + "), compat " + compat + " (x3)";
                    }
                    StringBuilder K = TextHelper.concatFour("MS41 tune at DS2 0x10000 (CAL ID ", str, ", compat ", str2, ")");
                    K.append(str4);
                    String sb2 = K.toString();
                    callback.b("MS41 check: ".concat(sb2));
                    // The third field holds the descriptor's 7-digit ID even on MISMATCH.
                    return new Ms41Identity(str3, str, parseDescriptor != null ? (String) parseDescriptor.a : null, descriptor, false, sb2);
                }
            }
            return null;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Reads the full image (z4) or only the 24576-byte calibration area, then verifies it. If
     * readRanges holds anything after the first read, the image is returned at once with zero
     * bytes re-read. Otherwise each pass reparses the image to find addresses it can skip and
     * re-reads the rest near data. Returns the image, the readRanges snapshot, the re-read byte
     * count, and the corrected and unstable buffer-offset ranges.
     */
    public static final ParsedBlock readImage(DmeReader dmeReader, boolean z4, p.l_2 callback) {
        try {
            ArrayList readRanges = dmeReader.readRanges;
            // The first read runs through runAtFastSpeed with DmeReadTask mode 1 for the full
            // image and mode 2 for calibration only.
            byte[] bArr = z4 ? (byte[]) dmeReader.runAtFastSpeed(new DmeReadTask(dmeReader, 1)) : (byte[]) dmeReader.runAtFastSpeed(new DmeReadTask(dmeReader, 2));
            List c1 = e.q_2.c1(readRanges);
            if (!c1.isEmpty()) {
                return new ParsedBlock(bArr, c1, 0, e.z.a, e.z.a);
            }
            // addresses that have already been read a second time
            boolean[] reread = new boolean[262144];
            ArrayList corrected = new ArrayList();
            ArrayList unstable = new ArrayList();
            // Total bytes re-read over all passes.
            int rereadBytes = 0;
            int pass = 1;
            while (pass < 5) {
                SuspectRangeFilter suspect = new SuspectRangeFilter(dmeReader);
                Ms41Ecu layout = null;
                try {
                    // A buffer that fails to parse leaves layout null, which limits selection to
                    // reserved and header addresses.
                    layout = new Ms41Ecu(bArr, null);
                } catch (Exception ignored) {
                }
                // addresses the image layout already vouches for
                boolean[] trusted = new boolean[262144];
                if (layout != null) {
                    ArrayList trustedRanges = new ArrayList();
                    if (layout.is256K) {
                        // When checkBoot() reports blocking, the boot area starting at 0 is
                        // skipped.
                        if (layout.checkBoot().blocking) {
                            trustedRanges.add(n.o.o(0, 7188));
                        }
                        if (layout.checkProgram().blocking) {
                            List programRanges = layout.findProgramBlocks();
                            if (programRanges != null) {
                                for (Object r : programRanges) {
                                    trustedRanges.add(new t.d_2(((ranges.IntProgression) r).first, ((ranges.IntProgression) r).last, 1));
                                }
                            }
                        }
                    }
                    ArrayList entries = (ArrayList) layout.readTuneLinks().context;
                    for (Object o : entries) {
                        TuneLink entry = (TuneLink) o;
                        // Only inverted tune links are skipped. Their ranges are relative to the
                        // calibration area, so they are shifted by 65536 into DS2 addresses.
                        if (entry.inverted) {
                            ranges.IntProgression range = entry.range;
                            trustedRanges.add(new t.d_2(range.first + 65536, range.last + 65536, 1));
                        }
                    }
                    for (Object o : trustedRanges) {
                        t.b_2 range = (t.d_2) o;
                        // Both ends are inclusive here.
                        for (int address = range.a; address <= range.b; address++) {
                            trusted[address] = true;
                        }
                    }
                }
                // Start of the calibration area, treated as reserved only when no layout parsed.
                t.b_2 headerRange = n.o.o(65536, 65568);
                // In calibration-only mode one span is re-checked: 24576 bytes at DS2 65536,
                // buffer offset 0.
                Iterable sections = z4 ? defaultReadPlan() : TuneUtil.singleList(new ReadSpan("Reading calibration section", 65536, 0, 24576, true));
                // split every section into chunks of 200 addresses
                ArrayList chunks = new ArrayList();
                for (ReadSpan span : (Iterable<ReadSpan>) sections) {
                    t.b_2 steps = n.o.n(n.o.o(0, span.length), 200);
                    ArrayList spanChunks = new ArrayList(e.s.v0(steps));
                    t.c_2 it = (t.c_2) steps.iterator();
                    while (it.c) {
                        int nextInt = it.nextInt();
                        int address = span.address;
                        // The last chunk is clipped to the span: for a 16384-byte span, the chunk
                        // starting at offset 16200 ends at 16384, not 16400.
                        spanChunks.add(n.o.o(address + nextInt, Math.min(nextInt + 200, span.length) + address));
                    }
                    e.w_2.x0(spanChunks, chunks);
                }
                int size = chunks.size();
                // chunks holding anything other than erased (0xFF) bytes
                boolean[] hasData = new boolean[size];
                for (int i5 = 0; i5 < size; i5++) {
                    for (Object o : (Iterable) chunks.get(i5)) {
                        int address = ((Number) o).intValue();
                        // The buffer index follows the first read's layout: address ^ 0x4000 in a
                        // full image, address - 65536 in a calibration-only one, so address 65536
                        // is byte 81920 or byte 0. Any byte other than 0xFF (-1 as a signed byte)
                        // marks the chunk.
                        if (bArr[z4 ? address ^ 0x4000 : address - 65536] != -1) {
                            hasData[i5] = true;
                            break;
                        }
                    }
                }
                ArrayList toRead = new ArrayList();
                for (int i5 = 0; i5 < size; i5++) {
                    t.b_2 chunk = (t.d_2) chunks.get(i5);
                    ArrayList pending = new ArrayList();
                    t.c_2 it = (t.c_2) chunk.iterator();
                    while (it.c) {
                        Object boxed = it.next();
                        int address = ((Number) boxed).intValue();
                        // Skips addresses the layout vouches for and any re-read in an earlier
                        // pass.
                        if (!trusted[address] && !reread[address]) {
                            pending.add(boxed);
                        }
                    }
                    if (pending.isEmpty()) {
                        continue;
                    }
                    // with data in or next to the chunk, all of it is checked; otherwise only the reserved areas
                    boolean wholeChunk;
                    // Without a parsed layout, no chunk is taken whole.
                    if (layout == null) {
                        wholeChunk = false;
                    } else if (hasData[i5]) {
                        wholeChunk = true;
                    } else if (i5 > 0 && hasData[i5 - 1]) {
                        wholeChunk = true;
                    } else {
                        // suspect is asked only when neither neighbour has data.
                        wholeChunk = (i5 + 1 < size && hasData[i5 + 1]) || (Boolean) suspect.invoke(new kotlin.ranges.IntRange(chunk.a, chunk.b));
                    }
                    ArrayList reserved = new ArrayList();
                    for (Object boxed : pending) {
                        int address = ((Number) boxed).intValue();
                        boolean inReserved = reservedRange.a <= address && address <= reservedRange.b;
                        if (inReserved || (layout == null && headerRange.a <= address && address <= headerRange.b)) {
                            reserved.add(boxed);
                        }
                    }
                    // Chunks not taken whole still re-read their reserved addresses.
                    List selected = wholeChunk ? pending : reserved;
                    if (!selected.isEmpty()) {
                        int first = ((Number) e.q_2.G0(selected)).intValue();
                        t.b_2 range = new t.d_2(first, ((Number) e.q_2.L0(selected)).intValue(), 1);
                        t.b_2 previous = (t.d_2) e.q_2.M0(toRead);
                        // join with the previous range when adjacent and in the same 16K block
                        if (previous != null && previous.b + 1 == first && previous.a / 16384 == range.b / 16384) {
                            toRead.set(toRead.size() - 1, new t.d_2(previous.a, range.b, 1));
                        } else {
                            toRead.add(range);
                        }
                    }
                }
                ArrayList spans = new ArrayList(e.s.v0(toRead));
                for (Object o : toRead) {
                    t.b_2 range = (t.d_2) o;
                    int address = range.a;
                    // Buffer offsets are mapped as in the data check above, so re-read bytes
                    // compare with, and replace, the ones the first read stored.
                    spans.add(new ReadSpan("Reading again to check", address, z4 ? address ^ 0x4000 : address - 65536, range.b - address + 1, false));
                }
                // Nothing left to check ends the passes without a summary line.
                if (spans.isEmpty()) {
                    break;
                }
                int total = 0;
                for (Object o : spans) {
                    ReadSpan span = (ReadSpan) o;
                    int end = span.address + span.length;
                    for (int address = span.address; address < end; address++) {
                        // Marked before reading, so these addresses count as re-read even if the
                        // reads fail or throw.
                        reread[address] = true;
                    }
                    total += span.length;
                }
                p.l_2 log = dmeReader.log;
                // Saved so the finally block can restore readRanges and errorCount, leaving the
                // reader's state as the first read left it.
                List savedRanges = e.q_2.c1(readRanges);
                int savedErrors = dmeReader.errorCount;
                ArrayList changing = new ArrayList();
                ArrayList fixedUp = new ArrayList();
                p.q_2 progress = dmeReader.progress;
                try {
                    int done = 0;
                    for (Object o : spans) {
                        ReadSpan span = (ReadSpan) o;
                        int offset = 0;
                        while (offset < span.length) {
                            // Each span is read in pieces of at most profile.chunkSize bytes, with
                            // the buffer offset moving in step.
                            int min = Math.min(dmeReader.profile.chunkSize, span.length - offset);
                            int fileOffset = span.fileOffset + offset;
                            // Progress is swapped out for each read and restored afterwards, so
                            // the progress reported below counts done + offset against total
                            // across all spans.
                            dmeReader.progress = new ConversionFunction(2);
                            int address = span.address + offset;
                            byte[] second = DmeReader.readSection(dmeReader, span.label, address, min);
                            if (second == null) {
                                // A failed second read marks the piece unstable. Ranges are
                                // recorded as buffer offsets fileOffset and fileOffset + min, not
                                // DS2 addresses.
                                changing.add(n.o.o(fileOffset, fileOffset + min));
                            } else if (!DmeReader.sameBytes(min, fileOffset, bArr, second)) {
                                log.b(String.format("Second read differs at 0x%06X (%d bytes): reading it a third time", address, min));
                                // The third read decides: matching the first keeps the buffer,
                                // matching the second overwrites it, and anything else, including
                                // a failed read, marks the piece as changing.
                                byte[] third = DmeReader.readSection(dmeReader, span.label, address, min);
                                if (third == null) {
                                    changing.add(n.o.o(fileOffset, fileOffset + min));
                                } else if (DmeReader.sameBytes(min, fileOffset, bArr, third)) {
                                    log.b(String.format("0x%06X: the second read was the odd one out, the first stands", address));
                                } else if (Arrays.equals(third, second)) {
                                    // Only this branch changes bArr, which is what makes another
                                    // pass worthwhile.
                                    System.arraycopy(second, 0, bArr, fileOffset, min);
                                    fixedUp.add(n.o.o(fileOffset, fileOffset + min));
                                    log.b(String.format("0x%06X: the first read was wrong, corrected from two reads that agree", address));
                                } else {
                                    changing.add(n.o.o(fileOffset, fileOffset + min));
                                    log.b(String.format("0x%06X: three reads, three different answers", address));
                                }
                            }
                            offset += min;
                            dmeReader.progress = progress;
                            progress.a(span.label, done + offset, total);
                        }
                        done += span.length;
                    }
                } finally {
                    // Runs even when a read throws.
                    readRanges.clear();
                    e.w_2.x0(savedRanges, readRanges);
                    dmeReader.errorCount = savedErrors;
                    dmeReader.progress = progress;
                }
                rereadBytes += total;
                e.w_2.x0(fixedUp, corrected);
                e.w_2.x0(changing, unstable);
                String outcome;
                // Unstable places take precedence in the summary, even if other pieces were
                // corrected.
                if (!changing.isEmpty()) {
                    outcome = TextHelper.countAndText(changing.size(), " place(s) kept changing");
                } else if (fixedUp.isEmpty()) {
                    outcome = "all the same";
                } else {
                    outcome = TextHelper.countAndText(fixedUp.size(), " place(s) corrected");
                }
                callback.b("MS41: read " + total + " bytes a second time (" + spans.size() + " area" + (spans.size() == 1 ? "" : "s") + "): " + outcome);
                // A pass with no corrections ends the loop. After a correction the next pass
                // reparses the changed image and checks only addresses not yet re-read, up to pass
                // 4.
                if (fixedUp.isEmpty()) {
                    break;
                }
                pass++;
            }
            // rereadBytes and both range lists accumulate over every pass run.
            return new ParsedBlock(bArr, c1, rereadBytes, corrected, unstable);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Only frames at address 18 qualify. G0 is built from the status and the data bytes, and G0[0]
     * selects which of the shapes 0, 4, 6 and 11 the rest must match; any other value, or a failed
     * parse, gives false.
     */
    public static final boolean isValidSegmentTable(byte[] bArr) {
        KwpReply parseFrame = CarParser.parseFrame(bArr);
        if (parseFrame != null && parseFrame.address == 18) {
            int[] is = {parseFrame.status};
            byte[] data = parseFrame.data;
            ArrayList arrayList = new ArrayList(data.length);
            for (byte b5 : data) {
                // & 255 turns signed bytes into 0..255, so 0xFF becomes 255 rather than -1.
                arrayList.add(Integer.valueOf(b5 & 255));
            }
            int[] G0 = e.o.G0(is, e.q_2.b1(arrayList));
            int i5 = G0[0];
            if (i5 == 0) {
                if (G0.length != 1) {
                    return false;
                }
            } else if (i5 == 4) {
                if (G0.length != 2) {
                    return false;
                }
                int i10 = G0[1];
                if (i10 != 0 && i10 != 1) {
                    return false;
                }
            } else if (i5 == 6) {
                if (G0.length != 6 || G0[1] != 0) {
                    return false;
                }
                int i6 = G0[5];
                // The length byte must be 1..247.
                if (1 > i6 || i6 >= 248) {
                    return false;
                }
                // The start is a big-endian 24-bit address from G0[2], G0[3] and G0[4]. Bytes
                // 0x01, 0x20, 0x00 give 0x012000 = 73728, and a length of 128 gives an end of
                // 73856.
                int start = G0[4] | G0[2] << 16 | G0[3] << 8;
                int i7 = i6 + start;
                // The end is one past the last byte, so a segment may end exactly at 262144.
                if (i7 > 262144) {
                    return false;
                }
                // the segment must not touch the calibration area
                if (i7 > calibrationRange.a && start <= calibrationRange.b) {
                    return false;
                }
            } else if (i5 != 11 || G0.length != 2 || G0[1] != 3) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Every section is 16K long, and its buffer offset is the address with bit 14 flipped: 65536
     * maps to 81920 and 81920 to 65536, matching the full-image layout readImage indexes.
     */
    public static final ReadSpan makeSection(int i5, String str, boolean z4) {
        return new ReadSpan(str, i5, i5 ^ 16384, 16384, z4);
    }

    /**
     * Returns "" rather than throwing when the i6 bytes from i5 don't fit in bArr, so the callers'
     * digit checks fail instead. The bytes are decoded with the charset w.a_2.e.
     */
    public static String readAscii(int i5, int i6, byte[] bArr) {
        if (i5 >= 0 && i5 + i6 <= bArr.length) {
            return new String(bArr, i5, i6, w.a_2.e);
        }
        return "";
    }

    /**
     * Returns null unless one of the two signatures matches at i5 and every field check passes.
     * Both layouts need four digits at i5+12. The standard layout needs 22 bytes and an
     * 8-character field at i5+14; the early layout needs 32 bytes, an 8-character field at i5+22
     * and a matching CRC.
     */
    public static final TuneHeader parseTuneHeader(byte[] bArr, int i5) {
        if (i5 >= 0 && i5 + 22 <= bArr.length) {
            String readAscii = readAscii(i5 + 12, 4, bArr);
            if (!isDigitsOfLength(4, readAscii)) {
                return null;
            }
            if (matchesSignature(bArr, i5, programSignature)) {
                // This field overlaps the last two digits read at i5+12.
                String readAscii2 = readAscii(i5 + 14, 8, bArr);
                if (isDigitsOfLength(2, w.g_2.c0(2, readAscii2))) {
                    for (int i7 = 0; i7 < readAscii2.length(); i7++) {
                        char charAt = readAscii2.charAt(i7);
                        // All 8 characters must be printable non-space ASCII.
                        if ('!' > charAt || charAt >= 127) {
                            return null;
                        }
                    }
                    return new TuneHeader(readAscii, readAscii2, false);
                }
            } else if (matchesSignature(bArr, i5, altSignature) && i5 + 32 <= bArr.length) {
                String readAscii3 = readAscii(i5 + 22, 8, bArr);
                // The early layout also needs two digits at i5+16 and 0xFF bytes at i5+18 and
                // i5+19.
                if (isDigitsOfLength(2, readAscii(i5 + 16, 2, bArr)) && bArr[i5 + 18] == -1 && bArr[i5 + 19] == -1 && isDigitsOfLength(2, w.g_2.c0(2, readAscii3))) {
                    for (int i8 = 0; i8 < readAscii3.length(); i8++) {
                        char charAt2 = readAscii3.charAt(i8);
                        if ('!' > charAt2 || charAt2 >= 127) {
                            return null;
                        }
                    }
                    // The CRC seed is big-endian from bytes 14-15, while the stored CRC at bytes
                    // 30-31 is little-endian. Bytes 0x12, 0x34 give seed 0x1234; bytes 0xCD, 0xAB
                    // give 0xABCD.
                    int i10 = (bArr[i5 + 14] & 255) << 8 | bArr[i5 + 15] & 255;
                    int i11 = bArr[i5 + 30] & 255 | (bArr[i5 + 31] & 255) << 8;
                    if (TuneChecksums.crc16(i5, i5 + 29, i10, bArr) != i11) {
                        return null;
                    }
                    return new TuneHeader(readAscii, readAscii3, true);
                }
            }
        }
        return null;
    }

    /**
     * Compares bArr from i5 with bArr2 index by index over n.o.o(0, 4), returning false at the
     * first difference. It checks no bounds, so the caller must ensure the bytes exist, as
     * parseTuneHeader does.
     */
    public static final boolean matchesSignature(byte[] bArr, int i5, byte[] bArr2) {
        t.b_2 o4 = n.o.o(0, 4);
        if (!(o4 instanceof Collection) || !((Collection) o4).isEmpty()) {
            Iterator it = o4.iterator();
            while (true) {
                t.c_2 it2 = (t.c_2) it;
                if (!it2.c) {
                    return true;
                }
                int nextInt = it2.nextInt();
                if (bArr[i5 + nextInt] != bArr2[nextInt]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Converts a full 256K image into the 24576-byte calibration layout that readImage uses in
     * calibration-only mode, undoing the 16K swap. Output bytes 0..16383 come from file offsets
     * 81920..98303, and bytes 16384..24575 from 65536..73727.
     */
    public static byte[] toCalibrationImage(byte[] bArr) {
        if (bArr.length != 262144) {
            // Any other size fails at once, because the XOR mapping assumes the full layout.
            throw new IllegalArgumentException("MS41 full file must be 256K");
        }
        byte[] bArr2 = new byte[24576];
        for (int i5 = 0; i5 < 24576; i5++) {
            bArr2[i5] = bArr[(65536 + i5) ^ 16384];
        }
        return bArr2;
    }

    /**
     * Returns the variant listed for the value from w.g_2.e0, or "MS41" when it is null or
     * unlisted. knownCalIds plays no part, so its IDs also give "MS41".
     */
    public static final String nameForCalId(String str) {
        String d5;
        Map map = (Map) knownCompatIds;
        if (str != null) {
            d5 = w.g_2.e0(str).toString();
        } else {
            d5 = null;
        }
        String str2 = (String) map.get(d5);
        return str2 == null ? "MS41" : str2;
    }

    /**
     * Returns the variant name only when the string fits tuneIdPattern and the name agrees with
     * the ID. "unconfirmed" goes only with MS41, "non-flash" only with MS41.0, and a 7-digit ID
     * only with the name nameForCalId gives it. For example, "MS41.1 1437806" gives "MS41.1",
     * "MS41.0 1437806" gives null, and the unlisted "MS41 1234567" gives "MS41".
     */
    public static final String parseTuneId(String str) {
        if (str != null) {
            str = w.g_2.e0(str).toString();
        } else {
            str = null;
        }
        if (str == null) {
            return null;
        }
        w.d_2 c6 = tuneIdPattern.c(str);
        if (c6 == null) {
            return null;
        }
        String str2 = (String) ((e.g0) c6.a()).get(1);
        String str3 = (String) ((e.g0) c6.a()).get(2);
        boolean d5 = kotlin.jvm.internal.Intrinsics.areEqual(str3, "unconfirmed") ? kotlin.jvm.internal.Intrinsics.areEqual(str2, "MS41") : kotlin.jvm.internal.Intrinsics.areEqual(str3, "non-flash") ? kotlin.jvm.internal.Intrinsics.areEqual(str2, "MS41.0") : nameForCalId(str3).equals(str2);
        if (d5) {
            return str2;
        }
        return null;
    }

    // Rethrows checked exceptions from the reader without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw rethrow(...), so the compiler
        // sees that path end.
        throw (T) thrown;
    }

    static {
        // Keys are 7-digit IDs, and values are the variant names that nameForCalId returns and
        // parseTuneId compares against.
        knownCompatIds = e.e0.q0(new d.b_2[]{
            new d.b_2("1429861", "MS41.0"), new d.b_2("7505858", "MS41.0"), new d.b_2("1427703", "MS41.0"),
                new d.b_2("1429373", "MS41.0"), new d.b_2("1432401", "MS41.0"), new d.b_2("1744598", "MS41.0"),
                new d.b_2("1427704", "MS41.0"), new d.b_2("1744897", "MS41.0"), new d.b_2("1429999", "MS41.0"),
                new d.b_2("1437806", "MS41.1"), new d.b_2("1437804", "MS41.1"), new d.b_2("1440176", "MS41.1"),
                new d.b_2("1430144", "MS41.1"), new d.b_2("1432402", "MS41.1"), new d.b_2("1406464", "MS41.2"),
            new d.b_2("1427705", "MS41.0"), new d.b_2("1427706", "MS41.0"),
                new d.b_2("1429362", "MS41.0"), new d.b_2("1429369", "MS41.0"), new d.b_2("1703555", "MS41.0"),
                new d.b_2("1744160", "MS41.0"), new d.b_2("1744711", "MS41.0"), new d.b_2("1429472", "MS41.0"),
                new d.b_2("1429895", "MS41.0"), new d.b_2("7506344", "MS41.0"), new d.b_2("1430136", "MS41.1"),
                new d.b_2("1429896", "MS41.1"), new d.b_2("1437805", "MS41.1"), new d.b_2("1437807", "MS41.1"),
                new d.b_2("1440177", "MS41.1"), new d.b_2("1406594", "MS41.2")});
        knownCalIds = e.j0.n0(new String[]{"1405854", "1405491", "1427365", "1427644",
            "1429088", "1429374", "1429473", "1429519", "1429532", "1429542", "1429747", "1429748", "1429773", "1430135",
            "1430275", "1740500", "4341710", "4380424", "4381638", "4459788", "4509679"});
        int calStart = calibrationRange.a;
        TuneUtil.singleList(n.o.o(calStart ^ 0x4000, e.q_2.C0(calibrationRange) + (calStart ^ 0x4000)));
        // Group 1 captures the name; group 2 captures the ID or keyword.
        tuneIdPattern = new q.n_2("(MS41(?:\\.[012])?) (\\d{7}|unconfirmed|non-flash)");
    }
}
