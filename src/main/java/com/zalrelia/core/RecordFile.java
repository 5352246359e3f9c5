/*
 * Holds a fixed 204-byte template parsed from a hex string when the class loads, and a routine
 * that trims a record file to whole records. truncateRecords opens the file for reading and
 * writing and cuts off any partial trailing record. It then writes two little-endian 32-bit values
 * into the header: the new end offset plus one at offset 8, and the record count at offset 36.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import numbers.MathUtils;

public abstract class RecordFile {
    public static final byte[] template;

    // Cuts the file back to a 248-byte header plus whole 85-byte records and updates the header to match
    public static int truncateRecords(File file) {
        try {
            RandomAccessFile access = new RandomAccessFile(file, "rw");
            int count = 0;
            try {
                // Files shorter than the header are left unchanged and report zero records.
                if (access.length() >= 248) {
                    // E.g. a 500-byte file holds (500 - 248) / 85 = 2 records, so it is cut to 418
                    // bytes, 419 is written at offset 8 and 2 at offset 36.
                    count = (int) ((access.length() - 248) / 85);
                    long end = 248 + (count * 85L);
                    access.setLength(end);
                    ByteBuffer int32Array = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                    access.seek(8);
                    access.write(int32Array.putInt((int) (end + 1)).array());
                    // clear resets the buffer position to 0, so the same four bytes can take the
                    // count; a second putInt without it would overflow the buffer.
                    int32Array.clear();
                    access.seek(36);
                    access.write(int32Array.putInt(count).array());
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    CloseUtils.closeFinally(access, th);
                }
            }
            access.close();
            return count;
        } catch (Throwable thrown) {
            // Any failure, including an IOException from opening or writing the file, reaches the
            // caller unchanged.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        byte[] bArr = new byte[204];
        // Byte i is parsed from the two hex digits at position 2i, so the string must hold at
        // least 408 characters.
        for (int i = 0; i < 204; i++) {
            String substring = ("CA537A1D39363030424155445245504C5900000000000800000000000000000012FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFD3034E24313235303030424155445245504C000000000800000000000000000012FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFCD3AA8DA444154415245504C59005245504C000000000800490000004900000012FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF2CBE946A5245504C5945353443005245504C000000000800030000000300000012FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF").substring(i * 2, (i * 2) + 2);
            Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
            MathUtils.checkRadix(16);
            bArr[i] = (byte) Integer.parseInt(substring, 16);
        }
        template = bArr;
    }
}
