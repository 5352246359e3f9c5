/*
 * Wraps a tune image in the MS42 flash layout and adds MS42-specific readings on top of TuneImage.
 * The constructor pulls the 0110XX variant out of the calibration ID. The other members read fixed
 * offsets in data: seven-digit program numbers, the checksum-bypass markers in the tune part and,
 * for full 512K files, in the program part, plus a range flag. lookup maps a module address to a
 * file offset. withBytes and copy both build new instances, so every image is parsed from its
 * bytes by the constructor.
 */
package com.zalrelia.core;

import collections.ArrayLists;
import collections.LogLines;
import kotlin.jvm.internal.Intrinsics;
import runtime.Ref;
import text.Charsets;
import text.MatchValue;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class Ms42TuneFile extends TuneImage {
    public static final byte[] LOOKUP_TABLE;
    public static final List VARIANTS;
    public static final Ref partNumberPattern;
    public static final Ref tuneFileNamePattern;
    public static final Ref programNumberPattern;

    // Program variant (`0110XX`) taken from the software ID, or null.
    public final String calId;

    static {
        PatchEntry[] patchEntryArr = new PatchEntry[2];
        CsvLogParser csvLogParser = new CsvLogParser();
        // Decoded once, at class load, from hex text into a byte array.
        LOOKUP_TABLE = CsvLogParser.hexToBytes(csvLogParser, "00000000000000003D014A015701640171017F018D019A01A901B701C601D501E501F50105021602270239024B025D02700283029602AA02BF02D302E902FE0215032B0342035A0371038A03A203BC03D503EF030A04250441045D047A049704B504D304F20412053205530574059605B905DD05010626064B0671069906C006E90613073D0768079407C007EE071C084B087A08AA08DB080D093F097209A509D9090E0A440A7A0AB10AE90A210B5B0B950BD00B0C0C490C870CC60C060D470D8A0DCD0D120E580E9F0EE70E310F7C0FC90F16106610B71009115D11B3110A126312BE121B137913D9133A149E1403156A15D2153D16A91617178717F8176C18E1185919D2194D1ACA1A491BCB1B4E1CD31C5A1DE41D6F1EFD1E8D1F1F20B4204A21E3217E221C23BB235D240125A8255126FC26AA275A280C29C129782A322BEE2BAD2C6F2D332EFA2EC32F8F305E3130320433DB33B6349335733656373C382539123A013BF43BEA3CE33DE03EE03FE440EB41F642054417452D46474765488749AD4AD84B074D3A4E724FAF50F15137538454D5552D578A58ED59575BC75C3D5EBA5F3E61C9625C64F66598674269F46AAF6C726E3E701372F273DA75CC77C779CC7BD97DEE7F0B822E8457868588B98AF08C2C8F6A91AB93ED953298779ABE9C089F55A1A7A3FFA55DA8C2AA31ADAAAF2DB2BEB45CB709BAC7BC96BF7AC2");
        // Each PatchEntry gets a name, an address, two 4-byte hex patterns, further numeric
        // arguments, a warning text and a flag. Their order here is the order of VARIANTS.
        PatchEntry launchControl = new PatchEntry("Launch control & rolling anti-lag", 0x2707E, CsvLogParser.hexToBytes(csvLogParser, "DA06440C"), CsvLogParser.hexToBytes(csvLogParser, "F7F850C4"), 0x4F844, 14, "launch control and anti-lag would work from junk values", false);
        PatchEntry ignitionCutRevLimiter = new PatchEntry("Ignition cut rev limiter", 0x26454, CsvLogParser.hexToBytes(csvLogParser, "DA062010"), CsvLogParser.hexToBytes(csvLogParser, "F6F4E0FB"), 0x4F852, 2, "the ignition cut reads as on with an 8160 rpm gap below the rev limit, so it could cut the spark at any rpm", true);
        patchEntryArr[0] = launchControl;
        patchEntryArr[1] = ignitionCutRevLimiter;
        VARIANTS = ArrayLists.of(patchEntryArr);
        // Regex for part numbers: 5WK9 followed by three or four digits.
        partNumberPattern = new Ref("5WK9[0-9]{3,4}");
        // Group 1 captures the six-character variant; for example, ca0110c6.DAT gives 0110c6,
        // which is uppercased below to 0110C6.
        tuneFileNamePattern = new Ref("ca(0110[0-9A-Za-z]{2})\\.DAT");
        programNumberPattern = new Ref("0110[0-9A-Z]{2}");
    }

    public Ms42TuneFile(byte[] raw) {
        super(raw, FlashProfile.ms42Layout);
        Intrinsics.checkNotNullParameter(raw, "bytes");
        String fuzzer = this.calibrationId;
        String candidate = null;
        // Locale.ROOT keeps the uppercasing independent of the device locale. No match, or no
        // group value, leaves calId null.
        MatchValue matchResult = tuneFileNamePattern.match(fuzzer);
        if (matchResult != null) {
            String groupValue = (String) ((LogLines) matchResult.groupValues()).get(1);
            if (groupValue != null) {
                candidate = groupValue.toUpperCase(Locale.ROOT);
                Intrinsics.checkNotNullExpressionValue(candidate, "toUpperCase(...)");
            }
        }
        this.calId = candidate;
        if (this.layout == TuneFile.Layout.FULL_512K) {
            String programNumber = new String(raw, 0x50036, 6, Charsets.UTF_8);
            programNumberPattern.matches(programNumber);
        }
    }

    public static final Integer readProgramNumber(Ms42TuneFile ms42TuneFile, int i) {
        byte[] bArr = ms42TuneFile.data;
        // Reads four bytes big-endian at i, masking the top byte through a long so the value stays
        // unsigned. i+3 must lie inside data.
        Long l = (4278190080L & (bArr[i] << 24)) | ((bArr[i + 1] & 255) << 16) | ((bArr[i + 2] & 255) << 8) | (bArr[i + 3] & 255);
        // Only seven-digit values survive. Bytes 00 0F 42 40 give 1,000,000 and are returned;
        // bytes 00 0F 42 3F give 999,999 and yield null.
        if (1000000 > l.longValue() || l.longValue() >= 10000000) {
            l = null;
        }
        if (l != null) {
            return Integer.valueOf((int) l.longValue());
        }
        return null;
    }

    /** Same as {@link #readProgramNumber(Ms42TuneFile, int)} on this image. */
    public final Integer readProgramNumber(int i) {
        return readProgramNumber(this, i);
    }

    @Override // com.zalrelia.core.TuneImage
    public final Integer lookup(int address, int moduleAddr, int len) {
        int i;
        // The address is used as it is for module 0x80000, or for module 0x7FFFF when the address
        // is at or above 0x8000. Otherwise ms42Layout.totalSize is added; for example, module
        // 0x7FFFF with address 0x4000 becomes 0x4000 plus totalSize.
        if (moduleAddr != 0x80000 && (moduleAddr != 0x7FFFF || address < 32768)) {
            i = address + FlashProfile.ms42Layout.totalSize;
        } else {
            i = address;
        }
        Integer file = toOffset(i);
        // Both the first and the last byte of the len-byte range must map into the file; otherwise
        // the result is null.
        if (file == null || toOffset((i + len) - 1) == null) {
            return null;
        }
        return file;
    }

    @Override // com.zalrelia.core.TuneImage
    public final TuneImage withBytes(byte[] bArr) {
        return new Ms42TuneFile(bArr);
    }

    @Override // com.zalrelia.core.TuneImage
    public final TuneImage copy() {
        // A fresh array from originalBytes means the new image shares no buffer with this one.
        byte[] bArr = this.originalBytes;
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        Intrinsics.checkNotNullExpressionValue(bArrCopyOf, "copyOf(...)");
        return new Ms42TuneFile(bArrCopyOf);
    }

    // Program-part flag at 0x5002C (full 512K files only) and the tune-part
    // 0xFFFF record at 0x7EFE, reported together.
    public final String checksumBypassStatus() {
        Boolean programPartBypassed;
        if (this.layout == TuneFile.Layout.FULL_512K) {
            // 168 is 0xA8. Other layouts leave the program-part state null, meaning unknown.
            programPartBypassed = Boolean.valueOf((this.data[0x5002C] & 255) == 168);
        } else {
            programPartBypassed = null;
        }
        // Traced cases: tune part on with the program part unknown gives "on in the tune part",
        // and tune part on with the program part true gives "on". The program part true alone
        // gives the program-only half. Tune part on with the program part false gives the
        // tune-only half, and neither gives null.
        if (isChecksumBypassed() && !Intrinsics.areEqual(programPartBypassed, Boolean.FALSE)) {
            return programPartBypassed == null ? "Checksum bypass: on in the tune part" : "Checksum bypass: on";
        }
        if (Intrinsics.areEqual(programPartBypassed, Boolean.TRUE)) {
            return "Checksum bypass: half on (program part only)";
        }
        if (isChecksumBypassed()) {
            return "Checksum bypass: half on (tune part only)";
        }
        return null;
    }

    public final boolean isChecksumBypassed() {
        // readByte results are compared with 255, so both bytes must be 0xFF.
        return readByte(0x7EFE) == 255 && readByte(0x7EFF) == 255;
    }

    public final boolean is0110Ca() {
        // calId is already uppercased, so a file named ca0110ca.DAT also matches.
        return Intrinsics.areEqual(this.calId, "0110CA");
    }

    public final Boolean getRangeFlag() {
        if (this.layout == TuneFile.Layout.FULL_512K) {
            // Bytes 0x75161 to 0x75186 of the full image go to ProgramChecks.mafHackFlag; other
            // layouts give null.
            return ProgramChecks.mafHackFlag(ArrayLists.copyRange(0x75161, 0x75186, this.data));
        }
        return null;
    }

    public final boolean isFirmware0110C6() {
        return getFirmware() == Firmware.MS42_0110C6;
    }
}
