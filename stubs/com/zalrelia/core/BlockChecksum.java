package com.zalrelia.core;

import java.math.BigInteger;
import java.util.zip.CRC32;

/**
 * STAND-IN for the MS45 signature checks. The real checks verify the maker's RSA signature of the
 * 116K parameter block (and of the program) with the maker's public key, which is not part of
 * this project; no key is made up here, so modulus stays null. What is checked instead:
 * a parameter block is valid when it is 0x1D000 bytes, not blank (not one repeated byte value)
 * and its own stored checksum matches: a big-endian CRC-32 of bytes 0..0x1CFFB, kept in the
 * block's last four bytes (0x1CFFC..0x1CFFF), which seal writes. A program is "signed" when
 * neither its external part (0x60000..0xFFF3F of the 1 MB image) nor its MPC image is blank.
 */
public final class BlockChecksum {
    /** The maker's RSA public modulus: not in this project. */
    public static final BigInteger modulus = null;
    public static final int BLOCK_SIZE = 0x1D000;
    /** Where the stand-in's CRC-32 sits in the parameter block. */
    public static final int STORED_AT = BLOCK_SIZE - 4;

    private BlockChecksum() {
    }

    public static boolean isValidBlock(byte[] parameterBlock) {
        if (parameterBlock == null || parameterBlock.length != BLOCK_SIZE || isBlank(parameterBlock, 0, STORED_AT)) {
            return false;
        }
        return stored(parameterBlock, 0) == compute(parameterBlock, 0);
    }

    /** Writes the stored checksum of the parameter block that starts at offset in image. */
    public static void seal(byte[] image, int offset) {
        int crc = compute(image, offset);
        int at = offset + STORED_AT;
        image[at] = (byte) (crc >>> 24);
        image[at + 1] = (byte) (crc >>> 16);
        image[at + 2] = (byte) (crc >>> 8);
        image[at + 3] = (byte) crc;
    }

    /** The program part of the check: the external program area and the MPC image hold data. */
    public static boolean isSignedProgram(byte[] image, byte[] mpc) {
        return image.length == 0x100000 && !isBlank(image, 0x60000, 0xFFF40) && mpc.length > 0 && !isBlank(mpc, 0, mpc.length);
    }

    private static int compute(byte[] image, int offset) {
        CRC32 crc = new CRC32();
        crc.update(image, offset, STORED_AT);
        return (int) crc.getValue();
    }

    private static int stored(byte[] image, int offset) {
        int at = offset + STORED_AT;
        return (image[at] & 0xFF) << 24 | (image[at + 1] & 0xFF) << 16 | (image[at + 2] & 0xFF) << 8 | image[at + 3] & 0xFF;
    }

    private static boolean isBlank(byte[] bytes, int from, int to) {
        byte first = bytes[from];
        for (int i = from + 1; i < to; i++) {
            if (bytes[i] != first) {
                return false;
            }
        }
        return true;
    }
}
