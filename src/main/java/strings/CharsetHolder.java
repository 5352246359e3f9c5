package strings;

import java.nio.charset.Charset;

/** kotlin.text.Charsets.US_ASCII under a project name. */
public final class CharsetHolder {

    public static final Charset ASCII = kotlin.text.Charsets.US_ASCII;

    private CharsetHolder() {
    }
}
