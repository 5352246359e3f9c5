package io;

import java.io.File;

/** kotlin.io.FilesKt (extension, writeBytes) under a project name. */
public final class FileIo {

    private FileIo() {
    }

    public static String extension(File f) {
        return kotlin.io.FilesKt.getExtension(f);
    }

    public static void writeBytes(File f, byte[] data) {
        kotlin.io.FilesKt.writeBytes(f, data);
    }
}
