/*
 * Wraps an MS45 image of 118784 or 1048576 bytes and reads a software id from it, which picks a
 * variant and a map family. The opened bytes stay in data, and an edited copy is kept in
 * workingImage. An optional 458752-byte MPC companion can be attached. lookup maps addresses into
 * the parameter block, which starts at offset.
 */
package com.zalrelia.core;

import java.nio.charset.Charset;
import java.util.Arrays;

public final class Ms45Tune implements DataSource {
    public final String softwareId;
    public final Ms45Variant variant;
    /**
     * A copy of the working array, or of bytes when none is given; snapshot returns it, while
     * getBytes returns the uncopied data.
     */
    public final byte[] workingImage;
    public boolean dirty;
    public final byte[] data;
    public byte[] mpc;
    public final String mapFamily;
    public final Ms45File$Layout layout;
    public final String partFamily;
    public final int offset;
    public final boolean recognised;

    public Ms45Tune(byte[] bytes, byte[] working) {
        this.data = bytes;
        int length = bytes.length;
        Ms45File$Layout fileLayout;
        if (length == 0x1D000) {
            fileLayout = Ms45File$Layout.PARAM_116K;
        } else if (length == 0x100000) {
            fileLayout = Ms45File$Layout.FULL_1024K;
        } else {
            throw new IllegalArgumentException("This file is " + bytes.length + " bytes. MS45 tunes are 118784 bytes (parameter) or 1048576 bytes (full).");
        }
        this.layout = fileLayout;
        // A full image holds the parameter block at 262144 (0x40000); a parameter file starts at
        // 0.
        this.offset = fileLayout == Ms45File$Layout.FULL_1024K ? 262144 : 0;
        // The id comes from 17 bytes at offset + 16 and is cut at the first character outside
        // 0x20..0x7E.
        String id = new String(bytes, this.offset + 16, 17, w.a_2.e);
        int i = 0;
        int idLength = id.length();
        // The software id ends at the first non-printable character
        while (true) {
            if (i >= idLength) {
                break;
            }
            char charAt = id.charAt(i);
            if (' ' <= charAt && charAt < 127) {
                i++;
            } else {
                id = id.substring(0, i);
                break;
            }
        }
        this.softwareId = id;
        String mapKey = "";
        // An id "1234567AB" gives partFamily "1234567" and mapKey "AB"; shorter ids leave them
        // empty. The tune counts as recognised only when the variant is known and that key has a
        // map.
        this.partFamily = this.softwareId.length() >= 7 ? this.softwareId.substring(0, 7) : "";
        this.variant = Ms45VariantFinder.findByHwRef(this.partFamily);
        String fullId = this.softwareId;
        if (fullId.length() >= 9) {
            mapKey = fullId.substring(7, 9);
        }
        this.mapFamily = (String) this.variant.getMapsByFamily().get(mapKey);
        if (this.variant != Ms45Variant.UNKNOWN && this.mapFamily != null) {
            this.recognised = true;
        } else {
            this.recognised = false;
        }
        if (working == null) {
            working = bytes;
        }
        byte[] copyOf = Arrays.copyOf(working, working.length);
        if (copyOf.length != bytes.length) {
            throw new IllegalArgumentException("The opened image and the working image differ in size");
        }
        this.workingImage = copyOf;
    }

    /**
     * The copy is built from the working image, so its data holds the current edits; the MPC is
     * copied too.
     */
    public final Ms45Tune slice() {
        byte[] image = this.workingImage;
        byte[] copyOf = Arrays.copyOf(image, image.length);
        byte[] mpcCopy = null;
        Ms45Tune ms45Tune = new Ms45Tune(copyOf, null);
        byte[] currentMpc = this.mpc;
        if (currentMpc != null) {
            mpcCopy = Arrays.copyOf(currentMpc, currentMpc.length);
        }
        ms45Tune.setMpc(mpcCopy);
        return ms45Tune;
    }

    @Override
    public final DataSource duplicate() {
        return slice();
    }

    /** Same as {@link #slice}. */
    public final Ms45Tune copyTune() {
        return slice();
    }

    public final String describe() {
        if (isFull()) {
            return "Full 1 MB".concat(this.mpc != null ? " + MPC" : "");
        }
        return "Tune 116K";
    }

    public final boolean isFull() {
        return this.layout == Ms45File$Layout.FULL_1024K;
    }

    public final boolean matchesCompanion(byte[] m) {
        if (isFull() && m.length == 458752) {
            Charset charset = w.a_2.e;
            // Both 10-character stamps must parse, and the tune's stamp must be exactly 500 above
            // the MPC's: 1500 against 1000 matches, 1000 against 1500 does not.
            Long tuneStamp = w.n_2.u(new String(this.data, 394000, 10, charset));
            if (tuneStamp != null) {
                long stamp = tuneStamp.longValue();
                Long mpcStamp = w.n_2.u(new String(m, 256, 10, charset));
                if (mpcStamp == null || stamp - mpcStamp.longValue() != 500) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public final byte[] getBytes() {
        return this.data;
    }

    public final byte[] getParameterBlock() {
        int start = this.offset;
        return e.o.r0(start, 118784 + start, this.data);
    }

    @Override
    public final boolean isVirtual() {
        return true;
    }

    @Override
    public final Integer lookup(int offset, int length, int writeSize) {
        int rebased = offset;
        // A 1 MB address is rebased by -262144, so 0x40010 maps to 0x10 in a parameter file and to
        // 0x40010 in a full one. Positions outside the block are returned as they stand only for
        // full images. Any write of writeSize bytes that would run past the end gives null.
        if (length == 0x100000) {
            rebased -= 262144;
        }
        byte[] image = this.data;
        if (rebased >= 0 && rebased <= 118784 - writeSize) {
            int absolute = this.offset + rebased;
            if (absolute < 0 || absolute > image.length - writeSize) {
                return null;
            }
            return Integer.valueOf(absolute);
        }
        if (length == 0x100000 && this.layout == Ms45File$Layout.FULL_1024K && offset >= 0 && offset <= image.length - writeSize) {
            return Integer.valueOf(offset);
        }
        return null;
    }

    public final void setMpc(byte[] mpc) {
        // Null clears the MPC; any other length throws.
        if (mpc != null && mpc.length != 458752) {
            throw new IllegalArgumentException("The MPC file must be 458752 bytes (448 KB)");
        }
        this.mpc = mpc;
    }

    @Override
    public final byte[] snapshot() {
        return this.workingImage;
    }
}
