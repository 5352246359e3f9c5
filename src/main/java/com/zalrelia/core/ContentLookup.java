package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class ContentLookup {
    public static final q.n_2 ms43NamePattern;
    public static final q.n_2 ms42NamePattern = new q.n_2("ca0110[0-9A-Za-z]{2}\\.DAT");
    public static final q.n_2 programNumberPattern = new q.n_2("0110[0-9A-Z]{2}");

    /** An MS42 or MS43 tune file name. */
    public static final q.n_2 tuneFileNamePattern;

    /** An MSS54 `2113XX00` software id. */
    public static final q.n_2 softwareIdPattern = new q.n_2("2113(22|23|25)00\\d{4}[0-9A-Z]{4}");

    /** MSS54 family by the two digits after `2113`. */
    public static final Object mssFamilyByCode = e.e0.q0(new d.b_2("22", "MSS54"), new d.b_2("23", "MSS54HP"), new d.b_2("25", "MSS54HP CSL"));

    /** Car model by MSS54 family. */
    public static final Object carModelByFamily = e.e0.q0(new d.b_2("MSS54", "E46 M3"), new d.b_2("MSS54HP", "E46 M3 / Z4 M"), new d.b_2("MSS54HP CSL", "E46 M3 CSL"));

    /**
     * The MSS54 family and offset of the first `2113XX00xxxxXXXX` cal ID that is
     * written three times in a row, or null.
     */
    public static d.b_2 findSoftwareIdRecord(byte[] bytes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bytes, "bytes");
        // Cheap prefix match first.
        int lastStart = bytes.length - 48;
        for (int offset = 0; offset <= lastStart; offset++) {
            if (bytes[offset] != 50 || bytes[offset + 1] != 49 || bytes[offset + 2] != 49 || bytes[offset + 3] != 51) { // "2113"
                continue;
            }
            // Bytes 4 and 5 are the family digits, and bytes 6 and 7 must both be '0'.
            if (!(isDigitAt(bytes, offset + 4) && isDigitAt(bytes, offset + 5) && bytes[offset + 6] == 48 && bytes[offset + 7] == 48)) {
                continue;
            }
            // Four digits, then four uppercase-alphanumeric characters (0..9 or A..Z).
            boolean ok = true;
            for (int i : n.o.o(8, 12)) {
                if (!isDigitAt(bytes, offset + i)) {
                    ok = false;
                    break;
                }
            }
            if (!ok) {
                continue;
            }
            for (int i : n.o.o(12, 16)) {
                if (!(isDigitAt(bytes, offset + i) || bytes[offset + i] >= 65 && bytes[offset + i] < 91)) {
                    // A–Z
                    ok = false;
                    break;
                }
            }
            if (!ok) {
                continue;
            }
            // Three copies, byte for byte.
            for (int i : n.o.o(0, 16)) {
                // Copies start at offset, offset + 16 and offset + 32. All 16 bytes of each must
                // match, so a single stray id never counts.
                if (bytes[offset + i] != bytes[offset + 16 + i] || bytes[offset + i] != bytes[offset + 32 + i]) {
                    ok = false;
                    break;
                }
            }
            if (!ok) {
                continue;
            }
            String family = (String) ((Map) mssFamilyByCode).get(new String(bytes, offset + 4, 2, w.a_2.e));
            // The shape check also lets through codes like "24"; only 22, 23 and 25 name a family,
            // and other codes keep the scan going.
            if (family != null) {
                // The byte 0x3FB8 before the id must be 0x01.
                int versionPos = offset - 16312;
                if (versionPos >= 0 && (bytes[versionPos] & 255) == 1) {
                    return new d.b_2(family, offset);
                }
            }
        }
        return null;
    }

    /** Reads Latin-1 text of [length] bytes at [offset], or "" when outside the file. */
    public static String readAscii(int offset, int length, byte[] bytes) {
        if (offset < 0 || offset + length > bytes.length) {
            return "";
        }
        return new String(bytes, offset, length, w.a_2.e);
    }

    /**
     * Reads Latin-1 text of [length] bytes at [offset] with every byte PAIR
     * swapped (a byte-swapped full read).
     */
    public static String readSwappedAscii(int offset, int length, byte[] bytes) {
        if (offset < 0 || offset + length > bytes.length) {
            return "";
        }
        byte[] swapped = new byte[length];
        t.b_2 range = n.o.n(n.o.o(0, length), 2);
        int i = range.a;
        int l = range.b;
        int n2 = range.c;
        if (n2 > 0 && i <= l || n2 < 0 && l <= i) {
            while (true) {
                // Output byte i takes input byte i + 1 and the reverse, so "a4c3" reads as "4a3c".
                swapped[i] = bytes[offset + i + 1];
                swapped[i + 1] = bytes[offset + i];
                if (i == l) {
                    break;
                }
                i += n2;
            }
        }
        return new String(swapped, w.a_2.e);
    }

    /**
     * No bounds check. Callers keep the index inside the array.
     */
    public static final boolean isDigitAt(byte[] bytes, int index) {
        return 48 <= bytes[index] && bytes[index] < 58;
    }

    /** The MS41 variant of a 24K tune or a 256K read, or null. */
    public static String detectMs41Tune(byte[] bytes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bytes, "bytes");
        String base;
        switch (bytes.length) {
            case 24576 -> {
                t.d_2 range = Ms41Support.calibrationRange;
                TuneHeader call = Ms41Support.parseTuneHeader(bytes, 0);
                if (call == null) {
                    return null;
                }
                // A 24K tune with a non-flash header is named MS41.0, and any other header MS41.
                base = call.nonFlash ? "MS41.0" : "MS41";
            }

            case 262144 -> {
                t.d_2 range = Ms41Support.calibrationRange;
                d.b_2 call = Ms41Support.parseDescriptor(bytes, 24576);
                if (call == null) {
                    return null;
                }
                String calId = (String) call.a;
                String compat = (String) call.b;
                // A 256K read must hold a program descriptor at 24576 and a tune header at 81920
                // with the same compat string. A mismatch is rejected.
                TuneHeader header = Ms41Support.parseTuneHeader(bytes, 81920);
                if (header == null || !header.compat.equals(compat)) {
                    return null;
                }
                base = Ms41Support.nameForCalId(calId);
            }

            default -> {
                return null;
            }
        }
        // Rejected when an MS42 / MS43 tune file name shows up anywhere in it.
        return tuneFileNamePattern.a(new String(bytes, w.a_2.e)) ? null : base;
    }

    /** Works out what kind of tune file [bytes] is. */
    public static DetectResult describeTuneFile(byte[] bytes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bytes, "bytes");
        // The MSS54 check runs first, so an MSS54 file of MS41 or MS42/MS43 size is never named as
        // one of those.
        d.b_2 softwareIdRecord = findSoftwareIdRecord(bytes);
        String matchedGroup2 = softwareIdRecord != null ? (String) softwareIdRecord.a : null;
        if (matchedGroup2 != null) {
            String string = matchedGroup2.concat(" cal ID (written three times)");
            return new DetectResult(DmeFamily.UNKNOWN, string, "This is an " + matchedGroup2 + " (" + ((Map) carModelByFamily).get(matchedGroup2) + ") file. VaneWorks doesn't support " + matchedGroup2 + " yet.", matchedGroup2);
        }
        String ms41 = detectMs41Tune(bytes);
        if (ms41 != null) {
            String string2 = ms41.concat(" program descriptor / tune head");
            t.d_2 range = Ms41Support.calibrationRange;
            String engine = switch (ms41) {
                case "MS41.0" -> "M52";
                case "MS41.1" -> "M52";
                case "MS41.2" -> "S52, US M3";
                default -> "M52 / S52";
            };
            return new DetectResult(DmeFamily.UNKNOWN, string2, "This is an " + ms41 + " (" + engine + ") file. Open it on the Read step: VaneWorks edits and saves MS41 tunes it has maps for, and flashes them from there (beta).", ms41);
        }
        if (bytes.length == 262144 && detectMs41Tune(bytes) == null) {
            // An MS41 read laid out in the DME's own order.
            t.d_2 range2 = Ms41Support.calibrationRange;
            // Same two structures as a normal 256K read, but at 8192 and 65536.
            if (Ms41Support.parseDescriptor(bytes, 8192) != null && Ms41Support.parseTuneHeader(bytes, 65536) != null) {
                return new DetectResult("MS41 full read in DME (DS2) order", 8, "This is an MS41 file saved in the DME's own order, not the usual layout. VaneWorks can't open it. Read the DME with VaneWorks instead.", DmeFamily.UNKNOWN);
            }
        }
        switch (bytes.length) {
            case 32768 -> {
                return describeFamilyImage(bytes, DmeFamily.MS42);
            }

            case 65536 -> {
                return describeFamilyImage(bytes, DmeFamily.MS43);
            }

            case 524288 -> {
                List<String> ms43 = new ArrayList<>(0);
                List<String> ms42 = new ArrayList<>(0);

                // The two software-id slots at 0x70040 and 0x48040, read as 12 characters each.
                for (int element : e.o.n0(new Integer[]{458816, 294976})) {
                    String softwareId = readAscii(element, 12, bytes);
                    // The MS43 and MS42 name patterns are disjoint ("ca43" and "ca0110" prefixes),
                    // so one slot adds to at most one list.
                    if (ms43NamePattern.d(softwareId)) {
                        ms43.add(String.format("MS43 software ID " + softwareId + " at 0x%05X", Arrays.copyOf(new Object[]{Integer.valueOf(element)}, 1)));
                    }

                    if (ms42NamePattern.d(softwareId)) {
                        ms42.add(String.format("MS42 software ID " + softwareId + " at 0x%05X", Arrays.copyOf(new Object[]{Integer.valueOf(element)}, 1)));
                    }
                }

                // 16276 is 0x3F94, where the 4-character boot tag sits.
                String bootTag = readAscii(16276, 4, bytes);
                if (bootTag.equals("MS43")) {
                    ms43.add("boot tag MS43");
                } else if (bootTag.equals("MS42")) {
                    ms42.add("boot tag MS42");
                }

                String programNumber = readAscii(327734, 6, bytes);
                if (programNumberPattern.d(programNumber)) {
                    ms42.add("MS42 program number " + programNumber + " at 0x50036");
                }

                // Evidence for both families is never resolved in favour of one.
                if (!ms43.isEmpty() && !ms42.isEmpty()) {
                    return new DetectResult("both: " + e.q_2.K0(e.q_2.S0(ms43, ms42), null, null, null, null, 63), 8, "This isn't an MS42 or MS43 file VaneWorks can trust: it has signs of both MS42 and MS43. Read the DME again with VaneWorks.", DmeFamily.UNKNOWN);

                } else if (!ms43.isEmpty()) {
                    return new DetectResult((String) e.q_2.K0(ms43, null, null, null, null, 63), 12, null, DmeFamily.MS43);

                } else {
                    if (!ms42.isEmpty()) {

                        // The MS42 result needs an evidence entry that passes this test against
                        // "boot tag"; the boot tag alone is rejected below.
                        for (String evidence : ms42) {
                            if (!w.o.A(evidence, "boot tag", false)) {
                                return new DetectResult((String) e.q_2.K0(ms42, null, null, null, null, 63), 12, null, DmeFamily.MS42);
                            }
                        }
                    }

                    if (!ms42.isEmpty()) {
                        return new DetectResult("only the boot tag says MS42 (no MS42 software ID or program number)", 8, "This isn't an MS42 or MS43 file VaneWorks can trust: only its boot tag says MS42, with no MS42 software ID or program number. Read the DME again with VaneWorks.", DmeFamily.UNKNOWN);

                    } else {
                        // No plain evidence was found, so the slots and boot tag are read again
                        // with byte pairs swapped to tell a byte-swapped save from an unrelated
                        // file.
                        boolean isTuneSlot = false;
                        for (int tuneSlot : e.o.n0(new Integer[]{458816, 294976})) {
                            if (tuneFileNamePattern.d(readSwappedAscii(tuneSlot, 12, bytes))) {
                                isTuneSlot = true;
                                break;
                            }
                        }

                        if (!isTuneSlot && !readSwappedAscii(16276, 4, bytes).equals("MS43") && !readSwappedAscii(16276, 4, bytes).equals("MS42")) {
                            return new DetectResult("no software ID, boot tag or MS42 program number", 8, "This isn't an MS42 or MS43 file. It's 512K like a full MS42 / MS43 read, but has no MS42 or MS43 software ID, boot tag or program number.", DmeFamily.UNKNOWN);
                        } else {
                            return new DetectResult("byte-swapped software ID", 8, "This isn't an MS42 or MS43 file VaneWorks can open as it is: it was saved byte-swapped. Save it again with \"swap bytes\" off, or read the DME with VaneWorks.", DmeFamily.UNKNOWN);
                        }
                    }
                }
            }

            default -> {
                return new DetectResult(bytes.length + " bytes", 8, "This file is " + bytes.length + " bytes. MS42 tunes are 32K or 512K, MS43 tunes 64K or 512K.", DmeFamily.UNKNOWN);
            }
        }
    }

    /** Checks a 32K (MS42) or 64K (MS43) image for its family's software ID. */
    public static DetectResult describeFamilyImage(byte[] bytes, DmeFamily family) {
        DmeFamily other = family == DmeFamily.MS42 ? DmeFamily.MS43 : DmeFamily.MS42;
        String empty = family == DmeFamily.MS42 ? "32K" : "64K";
        // Both id kinds are 12 characters: "ca0110AB.DAT" for MS42, "ca43" plus four characters
        // and ".DAT" for MS43.
        String id = readAscii(64, 12, bytes);
        String entireImage = readAscii(0, bytes.length, bytes);
        q.n_2 tunePattern = tuneFileNamePattern;

        // Every tune file name found anywhere in the image.
        Iterable foundNames = v.g_2.q(new v.j_2(new e.x(new b.e0(tunePattern, entireImage, 6)), new app.tasks.FilterPredicate(22)));

        List wholeImageMatch = new ArrayList(0);

        for (Object match : foundNames) {
            if (family == DmeFamily.MS42) {
                if (match != null && ms42NamePattern.d((String) match)) {
                    wholeImageMatch.add(match);
                }
            } else if (match != null && ms43NamePattern.d((String) match)) {
                wholeImageMatch.add(match);
            }
        }

        List wrongFamilyId = new ArrayList(0);

        for (Object match : foundNames) {
            if (family == DmeFamily.MS42) {
                if (!(match != null && ms42NamePattern.d((String) match))) {
                    wrongFamilyId.add(match);
                }
            } else if (!(match != null && ms43NamePattern.d((String) match))) {
                wrongFamilyId.add(match);
            }
        }

        boolean idOk;
        if (family == DmeFamily.MS42) {
            idOk = ms42NamePattern.d(id);
        } else {
            idOk = ms43NamePattern.d(id);
        }

        // Any tune name of the other family in the image rejects the file, even when 0x40 holds a
        // valid id of this family.
        if (idOk && wrongFamilyId.isEmpty()) {
            return new DetectResult("software ID " + id + " at 0x40", 12, null, family);

        } else if (!wrongFamilyId.isEmpty()) {
            return new DetectResult(other.name() + " software ID " + e.q_2.G0(wrongFamilyId) + " in a " + empty + " file", 8, "This isn't an MS42 or MS43 file VaneWorks can use: it's " + empty + " like an " + family.name() + " tune, but holds an " + other.name() + " software ID (" + e.q_2.G0(wrongFamilyId) + "). Open the whole " + other.name() + " file as it was read (" + (other == DmeFamily.MS43 ? "64K or 512K" : "32K or 512K") + ").", DmeFamily.UNKNOWN);

        } else if (!wholeImageMatch.isEmpty()) {
            return new DetectResult("software ID " + e.q_2.G0(wholeImageMatch) + " in the calibration, not at 0x40", 12, null, family);

        } else {
            // The odd last byte is dropped so every byte has a partner; 32769 bytes give 32768.
            int paired = bytes.length & -2;
            byte[] swapped = new byte[paired];

            int last = TuneUtil.alignToStep(0, paired - 1, 2);
            for (int t = 0; t <= last; t += 2) {
                swapped[t] = bytes[t + 1];
                swapped[t + 1] = bytes[t];
            }

            if (tunePattern.a(readAscii(0, paired, swapped))) {
                return new DetectResult("byte-swapped software ID", 8, "This isn't an MS42 or MS43 file VaneWorks can open as it is: it was saved byte-swapped. Save it again with \"swap bytes\" off, or read the DME with VaneWorks.", DmeFamily.UNKNOWN);
            }

            // Only the printable ASCII characters of the id.
            StringBuilder readable = new StringBuilder();
            for (int k = 0; k < id.length(); k++) {
                char ch = id.charAt(k);
                // Keeps '!' through '~', so spaces and control bytes never reach the message.
                if ('!' <= ch && ch < '\u007f') {
                    readable.append(ch);
                }
            }
            String shown = readable.toString();
            return new DetectResult("no " + family.name() + " software ID (0x40 says '" + (shown.length() == 0 ? "nothing readable" : shown) + "')", 8, "This isn't an MS42 or MS43 file. It's the size of an " + family.name() + " tune (" + empty + "), but has no " + family.name() + " software ID in it.", DmeFamily.UNKNOWN);
        }
    }


    static {
        // The fifth character of an MS43 name may also be 'X'.
        ms43NamePattern = new q.n_2("ca43[0-9X][0-9A-Z]{3}\\.DAT", 0);
        // Matches either family's name, so one search covers MS42 and MS43.
        tuneFileNamePattern = new q.n_2("ca(?:43[0-9X][0-9A-Z]{3}|0110[0-9A-Za-z]{2})\\.DAT", 0);
    }

    /** The MSS54 family a `2113XX00xxxxXXXX` software id names, or null. */
    public static String mssFamilyFor(String softwareId) {
        String trimmed;
        if (softwareId == null) {
            return null;
        }
        // A valid id is 16 characters, for example "2113230012345ABC".
        if (softwareIdPattern.d(trimmed = w.g_2.e0(softwareId).toString())) {
            // The two characters after "2113", "23" in the example, choose the family, here
            // MSS54HP.
            String substring3 = trimmed.substring(4, 6);
            return (String) ((Map) mssFamilyByCode).get(substring3);
        }
        return null;
    }

    /** The car model an MSS54 family runs in. */
    public static String carModelFor(String family) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(family, "family");
        String model = (String) ((Map) carModelByFamily).get(family);
        // Families not in the table fall back to "E46 M3".
        return model == null ? "E46 M3" : model;
    }
}
