/*
 * Writes a two-record log with LogWriter and checks the file's bytes as little-endian values. The
 * layout is a 248-byte header, made of 44 bytes of fields followed by RecordFile's 204-byte
 * template, and then 85-byte records, each starting with the offset of the next one. The default
 * time zone is set to UTC so the date fields are predictable, and it is restored after each test.
 */
package com.zalrelia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.TimeZone;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LogWriterTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so this holds the zone that was in effect before
     * the test.
     */
    private final TimeZone savedZone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    /**
     * Fills the frame with base, base + 1 and so on, so a copied payload can be matched byte for
     * byte, and the cast wraps values past 127.
     */
    private static byte[] frame(int len, int base) {
        byte[] f = new byte[len];
        for (int i = 0; i < len; i++) f[i] = (byte) (base + i);
        return f;
    }

    @Test
    public void closeWritesHeaderWithCountEndOffsetDateAndRecordsAreChained() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // Tuesday 5 March 2024, 14:07:09.123
        long start = ZonedDateTime.of(2024, 3, 5, 14, 7, 9, 123_000_000, ZoneOffset.UTC)
                .toInstant().toEpochMilli();
        File f = tmp.newFile("log.bin");
        LogWriter w = new LogWriter(f, start);
        w.append(1000L, frame(80, 1)); // only the first 73 bytes are kept
        w.append(2000L, frame(73, 50));
        w.close();
        w.append(3000L, frame(73, 0)); // ignored after close

        byte[] all = Files.readAllBytes(f.toPath());
        // Each record is 4 + 4 + 2 + 2 + 73 = 85 bytes, so the file is 248 + 170 = 418 bytes long.
        assertEquals(248 + 2 * 85, all.length);
        ByteBuffer b = ByteBuffer.wrap(all).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(3, b.getInt(0));
        assertEquals(248, b.getInt(4));
        // The header holds the end offset plus one: 418 + 1 = 419.
        assertEquals(418 + 1, b.getInt(8));
        assertEquals(2024, b.getShort(12));
        assertEquals(3, b.getShort(14));  // month, 1-based
        // 5 March 2024 was a Tuesday, which is 2 when Sunday counts as 0.
        assertEquals(2, b.getShort(16));  // weekday, Sunday = 0
        assertEquals(5, b.getShort(18));
        assertEquals(14, b.getShort(20));
        assertEquals(7, b.getShort(22));
        assertEquals(9, b.getShort(24));
        assertEquals(123, b.getShort(26));
        assertEquals(0L, b.getLong(28));
        assertEquals(2, b.getInt(36));
        assertEquals(4, b.getInt(40));
        assertEquals(204, RecordFile.template.length);
        assertEquals((byte) 0xCA, RecordFile.template[0]);
        assertArrayEquals(RecordFile.template, Arrays.copyOfRange(all, 44, 248));

        // Record: next offset, timestamp, tags 2 and 101, then 73 payload bytes.
        assertEquals(333, b.getInt(248));
        assertEquals(1000, b.getInt(252));
        assertEquals(2, b.getShort(256));
        assertEquals(101, b.getShort(258));
        assertArrayEquals(frame(73, 1), Arrays.copyOfRange(all, 260, 333));
        // Each next offset adds 85: 248 + 85 = 333 for the first record, and 333 + 85 = 418, the
        // end of the file, for the second.
        assertEquals(418, b.getInt(333));
        assertEquals(2000, b.getInt(337));
        assertArrayEquals(frame(73, 50), Arrays.copyOfRange(all, 345, 418));
    }
}
