/*
 * Static file helpers forwarding to Kotlin's FilesKt; line reading and text writing are fixed to
 * UTF-8, while readText takes the caller's charset.
 */
package n;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

/** kotlin.io.FilesKt under its own name in package n. */
public final class FilesKt {

    private FilesKt() {
    }

    public static byte[] readBytes(File f) {
        return kotlin.io.FilesKt.readBytes(f);
    }

    public static List<String> readLines(File f) {
        return kotlin.io.FilesKt.readLines(f, kotlin.text.Charsets.UTF_8);
    }

    public static String readText(File f, Charset charset) throws IOException {
        return kotlin.io.FilesKt.readText(f, charset);
    }

    public static void writeText(File f, String text) {
        // Replaces the whole file content rather than appending to it.
        kotlin.io.FilesKt.writeText(f, text, kotlin.text.Charsets.UTF_8);
    }
}
