/*
 * Charset constants; UTF_8 and a hold Kotlin's UTF-8 charset under two names.
 */
package w;

import java.nio.charset.Charset;

/** kotlin.text.Charsets under a project name. */
public final class Charsets {

    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;

    public static final Charset a = kotlin.text.Charsets.UTF_8;

    private Charsets() {
    }
}
