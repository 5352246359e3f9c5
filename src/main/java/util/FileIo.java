package util;

import java.io.File;

/** kotlin.io.FilesKt.writeBytes under a project name. */
public final class FileIo {

    private FileIo() {
    }

    public static void writeBytes(File f, byte[] data) {
        kotlin.io.FilesKt.writeBytes(f, data);
    }
}
