package n;

import java.io.File;
import java.nio.charset.Charset;

/** kotlin.io.FilesKt under its shortened name. */
public final class m_2 {

    private m_2() {
    }

    /** copyTo$default(src, target, overwrite, bufferSize): mask bit 2 set = overwrite defaulted (false), clear = overwrite passed (true); bufferSize default. */
    public static File m0(File src, File target, int mask) {
        boolean overwrite = (mask & 2) == 0;
        return kotlin.io.FilesKt.copyTo(src, target, overwrite, 8 * 1024);
    }

    public static String n0(File f) {
        return kotlin.io.FilesKt.getExtension(f);
    }

    public static byte[] p0(File f) {
        return kotlin.io.FilesKt.readBytes(f);
    }

    public static void s0(File f, byte[] data) {
        kotlin.io.FilesKt.writeBytes(f, data);
    }

    public static void t0(File f, String text, Charset charset) {
        kotlin.io.FilesKt.writeText(f, text, charset);
    }

    /** writeText(f, text) with the default charset UTF-8. */
    public static void u0(File f, String text) {
        kotlin.io.FilesKt.writeText(f, text, kotlin.text.Charsets.UTF_8);
    }
}
