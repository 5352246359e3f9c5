/*
 * Named Charset constants: ID_CHARSET and byteCharset are ISO-8859-1, which maps each byte to one
 * char, and LINE_CHARSET is UTF-8.
 */
package text;

import java.nio.charset.Charset;

/** kotlin.text.Charsets fields under project names. */
public final class Encodings {

    public static final Charset ID_CHARSET = kotlin.text.Charsets.ISO_8859_1;

    public static final Charset LINE_CHARSET = kotlin.text.Charsets.UTF_8;

    public static final Charset byteCharset = kotlin.text.Charsets.ISO_8859_1;

    private Encodings() {
    }
}
