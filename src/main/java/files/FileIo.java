/*
 * Reads a whole file into a string in the given charset using Kotlin's readText.
 */
package files;

import java.io.File;
import java.nio.charset.Charset;

/** kotlin.io.FilesKt.readText under a project name. */
public final class FileIo {

    private FileIo() {
    }

    public static String readText(File f, Charset charset) {
        return kotlin.io.FilesKt.readText(f, charset);
    }
}
