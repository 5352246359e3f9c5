package com.zalrelia.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RecordFileTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void truncateKeepsWholeRecordsAndRewritesHeaderLikeClose() throws Exception {
        // Reference: a log closed cleanly after two records.
        File closed = tmp.newFile("closed.bin");
        LogWriter ref = new LogWriter(closed, 0L);
        ref.append(10L, new byte[73]);
        ref.append(20L, new byte[73]);
        ref.close();

        // Same log, never closed, with half a third record on the end.
        File broken = tmp.newFile("broken.bin");
        LogWriter w = new LogWriter(broken, 0L);
        w.append(10L, new byte[73]);
        w.append(20L, new byte[73]);
        w.file.write(new byte[40]);
        w.file.close();

        assertEquals(2, RecordFile.truncateRecords(broken));
        assertArrayEquals(Files.readAllBytes(closed.toPath()), Files.readAllBytes(broken.toPath()));

        // A file shorter than the header is left as it is.
        File tiny = tmp.newFile("tiny.bin");
        byte[] tinyBytes = new byte[100];
        Arrays.fill(tinyBytes, (byte) 7);
        Files.write(tiny.toPath(), tinyBytes);
        assertEquals(0, RecordFile.truncateRecords(tiny));
        assertArrayEquals(tinyBytes, Files.readAllBytes(tiny.toPath()));
    }
}
