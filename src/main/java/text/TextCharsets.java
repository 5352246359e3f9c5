package text;

import java.nio.charset.Charset;

/** kotlin.text.Charsets under a project name (defaultCharset = the UTF-8 default of reader()). */
public final class TextCharsets {

    public static final Charset UTF_8 = kotlin.text.Charsets.UTF_8;

    public static final Charset defaultCharset = kotlin.text.Charsets.UTF_8;

    private TextCharsets() {
    }
}
