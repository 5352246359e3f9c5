/*
 * Wraps a tune image together with a flash profile. The array length decides whether the image is
 * partial (the profile's size) or a full 512K image, and that choice fixes where the tune starts
 * in the array and how image addresses map to array indices. A copy of the bytes taken at
 * construction backs copyOriginal, while reads and writes of little-endian words and single bytes
 * work on the live array. Identity, firmware, description and details each come from a d.d_2 built
 * on a ValueProducer with index 0 to 3.
 */
package com.zalrelia.core;

import java.util.Arrays;
import java.util.List;

public class TuneData2 implements DataSource {

    public static final q.n_2 companion = new q.n_2();

    public static final q.n_2 FILE_NAME;

    public static final q.n_2 FILE_NAME_STRICT;

    public static final q.n_2 FILE_NAME_43;

    public static final q.n_2 FILE_NAME_43_STRICT;

    public static final q.n_2 FILE_NAME_01;

    public static final q.n_2 FILE_NAME_01_STRICT;

    public boolean dirty;

    public final byte[] bytes;

    public final FlashProfile profile;

    public final TuneFile.Layout layout;

    /** Start of the tune inside the byte array. */
    public final int baseOffset;

    /** Subtracted from an image address to get an index into the byte array. */
    public final int addressOffset;

    public final String header;

    public final d.d_2 identity;

    public final d.d_2 firmware;

    public final d.d_2 description;

    public final d.d_2 details;

    public final byte[] original;

    /** Same array as {@link #bytes}. */
    public final byte[] data;

    /** Same array as {@link #original}. */
    public final byte[] originalBytes;

    /** Same as {@link #header}: the 12-character software id, e.g. "ca430069.DAT". */
    public final String calibrationId;

    public List edits;

    /** Ranges the DME refused when this tune was read, left as FF; empty for a tune opened from a file. */
    public List unreadRanges = e.z.a;

    /** Same as {@link #profile}. */
    public final FlashProfile descriptor;

    /** Same as {@link #baseOffset}. */
    public final int dataOffset;

    /** Same as {@link #identity}: what the file's contents say it is. */
    public final d.d_2 lazyValidation;

    static {
        w.f_2[] options = w.f_2.$VALUES;
        // The loose patterns make .DAT optional and accept more characters. The strict ones
        // require .DAT and limit the 43 form to 430 or 43X plus three digits, so "ca431ABC"
        // matches FILE_NAME but not FILE_NAME_STRICT.
        FILE_NAME = new q.n_2("ca(?:43[0-9X][0-9A-Z]{3}|01[0-9A-F]{4})(?:\\.DAT)?", 0);
        FILE_NAME_STRICT = new q.n_2("ca(?:430\\d{3}|43X\\d{3}|01[0-9A-F]{2}[0-9A-F]{2})\\.DAT", 0);
        FILE_NAME_43 = new q.n_2("ca43[0-9X][0-9A-Z]{3}(?:\\.DAT)?", 0);
        FILE_NAME_43_STRICT = new q.n_2("ca(?:430\\d{3}|43X\\d{3})\\.DAT", 0);
        FILE_NAME_01 = new q.n_2("ca01[0-9A-F]{4}(?:\\.DAT)?", 0);
        FILE_NAME_01_STRICT = new q.n_2("ca01[0-9A-F]{2}[0-9A-F]{2}\\.DAT", 0);
    }

    public TuneData2(byte[] bArr) {
        this(bArr, FlashProfile.DEFAULT);
    }

    public TuneData2(byte[] bArr, FlashProfile descriptor) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bArr, "bytes");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(descriptor, "ds2");
        int offset = descriptor.offset;
        this.bytes = bArr;
        this.profile = descriptor;
        this.descriptor = descriptor;
        int size = descriptor.size;
        // A length equal to the profile size counts as partial: 64K when that size is 65536,
        // otherwise labelled 32K. Apart from that, only exactly 524288 bytes is accepted, and any
        // other length throws.
        if (bArr.length == size) {
            this.layout = size == 65536 ? TuneFile.Layout.PARTIAL_64K : TuneFile.Layout.PARTIAL_32K;
        } else if (bArr.length == 524288) {
            this.layout = TuneFile.Layout.FULL_512K;
        } else {
            throw new IllegalArgumentException("This file is " + bArr.length + " bytes. " + descriptor.name + " tunes are " + size + " bytes (partial) or 524288 bytes (full).");
        }
        // A full image keeps the tune at profile offset inside the array and maps addresses
        // one-to-one. A partial image starts at index 0 with addresses shifted down by that
        // offset, so with offset 0x70000 address 0x70010 becomes index 0x10.
        this.baseOffset = this.layout == TuneFile.Layout.FULL_512K ? offset : 0;
        this.addressOffset = this.layout == TuneFile.Layout.FULL_512K ? 0 : offset;
        this.dataOffset = this.baseOffset;
        this.header = new String(bArr, this.baseOffset + 64, 12, w.a_2.e);
        this.calibrationId = this.header;
        this.data = bArr;
        this.identity = new d.d_2(new ValueProducer(this, 0));
        this.lazyValidation = this.identity;
        this.firmware = new d.d_2(new ValueProducer(this, 1));
        this.description = new d.d_2(new ValueProducer(this, 2));
        this.details = new d.d_2(new ValueProducer(this, 3));
        // Taken before any edit, so writes through bytes or data leave original and originalBytes
        // unchanged.
        byte[] bArrCopyOf = Arrays.copyOf(bArr, bArr.length);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bArrCopyOf, "copyOf(...)");
        this.original = bArrCopyOf;
        this.originalBytes = bArrCopyOf;
        this.edits = e.z.a;
    }

    /**
     * Little-endian: 0x34 at i and 0x12 at i+1 give 0x1234. Unlike readByte, i is a raw array
     * index with no baseOffset added.
     */
    public final int readWord(int i) {
        return this.bytes[i] & 255 | ((this.bytes[i + 1] & 255) << 8);
    }

    /**
     * Low word first, so the bytes 78 56 34 12 read as 0x12345678. A top byte of 0x80 or more
     * gives a negative int.
     */
    public final int readDword(int i) {
        int low = readWord(i);
        return readWord(i + 2) << 16 | low;
    }

    /** Same as {@link #readDword}. */
    public final int readDoubleWord(int i) {
        return readDword(i);
    }

    /**
     * Stores the low byte at i and the next byte at i+1, mirroring readWord. Bits above 16 in i2
     * are dropped, and dirty is left as it was.
     */
    public final void writeWord(int i, int i2) {
        this.bytes[i] = (byte) (i2 & 255);
        this.bytes[i + 1] = (byte) ((i2 >> 8) & 255);
    }

    @Override
    public final byte[] getBytes() {
        return this.bytes;
    }

    @Override
    public final byte[] getOriginalBytes() {
        return this.original;
    }

    public final String getLayoutName() {
        switch (this.layout) {
            case FULL_512K:
                return "Full 512K";
            case PARTIAL_64K:
                return "Partial 64K";
            case PARTIAL_32K:
                return "Partial 32K";
            default:
                throw new d.a_2();
        }
    }

    /**
     * Returns null instead of throwing when the mapped index falls outside the array, so callers
     * must check the result.
     */
    public final Integer toFileOffset(int i) {
        int i2 = i - this.addressOffset;
        boolean z = false;
        if (i2 >= 0 && i2 < this.bytes.length) {
            z = true;
        }
        if (z) {
            return Integer.valueOf(i2);
        }
        return null;
    }

    /** Same as {@link #toFileOffset}. */
    public final Integer toOffset(int address) {
        return toFileOffset(address);
    }

    /**
     * The start is i plus how far i2 lies below 524288, clamped at 0. The start's file offset is
     * returned only if the last byte (start + length - 1) also maps into the array. For example, i
     * 0x100 with i2 0x78000 gives start 0x8100.
     */
    @Override
    public Integer resolveRange(int i, int i2, int length) {
        int iO = 524288 - i2;
        if (iO < 0) {
            iO = 0;
        }
        int i3 = iO + i;
        Integer iJ = toFileOffset(i3);
        Integer iJ2 = toFileOffset(i3 + length - 1);
        if (iJ == null || iJ2 == null) {
            return null;
        }
        return iJ;
    }

    /**
     * Here i is relative to the tune start, so the same i reads the same tune byte in both partial
     * and full layouts.
     */
    public final int readByte(int i) {
        return this.bytes[this.baseOffset + i] & 255;
    }

    public final void writeByte(int i, int i2) {
        if (i2 < 0 || i2 >= 256) {
            throw new IllegalArgumentException("Byte value out of range: " + i2);
        }
        int i3 = this.baseOffset + i;
        this.bytes[i3] = (byte) i2;
    }

    /**
     * The new tune gets the default profile, not this tune's profile.
     */
    public TuneData2 withBytes(byte[] bArr) {
        return new TuneData2(bArr);
    }

    /**
     * Compares the family from identity, which must hold a DetectResult, with this profile's id.
     */
    public final boolean matchesProfile() {
        return ((DetectResult) this.identity.a()).family == this.profile.id;
    }

    /** Same as {@link #matchesProfile}. */
    public final boolean isCalibrationMatch() {
        return matchesProfile();
    }

    public final FlashProfile getProfile() {
        return this.profile;
    }

    public final Firmware getFirmware() {
        return (Firmware) this.firmware.a();
    }

    /** Same as {@link #getFirmware()}. */
    public final Firmware firmware() { return getFirmware(); }

    /** The 12-character id at the head of the tune, e.g. "ca430069.DAT". */
    public final String partNumber() { return header; }

    public final String getDescription() {
        return (String) this.description.a();
    }

    /** The software id found in the file (see {@link #getDescription}). */
    public final String getVersion() {
        return getDescription();
    }

    public final int getPartialSize() {
        return this.profile.size;
    }

    /**
     * Copies the construction-time bytes, so edits made to this tune are not carried into the
     * copy.
     */
    @Override
    public TuneData2 copy() {
        return copyOriginal();
    }

    public final FlashProfile getDescriptor() {
        return descriptor;
    }

    public final byte[] getData() {
        return data;
    }

    public final int getSize() {
        return bytes.length;
    }

    /** The unedited original in this file's own layout (an MS42 file copies as an MS42 file). */
    public final TuneData2 getOriginal() {
        return (TuneData2) copy();
    }

    public TuneData2 copyOriginal() {
        // The copy keeps this tune's profile.
        byte[] bArrCopyOf = Arrays.copyOf(this.original, this.original.length);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(bArrCopyOf, "copyOf(...)");
        return new TuneData2(bArrCopyOf, this.profile);
    }
}
