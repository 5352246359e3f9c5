package files;

import java.io.File;

/** kotlin.io.FilesKt (copyTo$default, extension) under a project name. */
public final class FileUtil {

    private FileUtil() {
    }

    /** copyTo$default: mask bit 2 set = overwrite defaulted (false), clear = overwrite true; bufferSize default. */
    public static File copy(File src, File target, int mask) {
        boolean overwrite = (mask & 2) == 0;
        return kotlin.io.FilesKt.copyTo(src, target, overwrite, 8 * 1024);
    }

    public static String extension(File f) {
        return kotlin.io.FilesKt.getExtension(f);
    }
}
