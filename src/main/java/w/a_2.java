/*
 * Charset constants: a is UTF-8, and e is ISO-8859-1, which maps each byte to one char.
 */
package w;

import java.nio.charset.Charset;

/** kotlin.text.Charsets under its shortened name. */
public final class a_2 {

    public static final Charset a = kotlin.text.Charsets.UTF_8;

    public static final Charset e = kotlin.text.Charsets.ISO_8859_1;

    private a_2() {
    }
}
