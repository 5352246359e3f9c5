package n;

import java.io.File;

/** kotlin.io.FilesKt.copyTo$default under a project name. */
public final class FileIo {

    private FileIo() {
    }

    /** copyTo$default: mask bit 2 set = overwrite defaulted (false), clear = overwrite true; bufferSize default. */
    public static File copyTo(File src, File target, int mask) {
        boolean overwrite = (mask & 2) == 0;
        return kotlin.io.FilesKt.copyTo(src, target, overwrite, 8 * 1024);
    }
}
