package chars;

/** kotlin.text.CharsKt.isWhitespace under a project name. */
public final class MathUtils {

    private MathUtils() {
    }

    public static boolean isSpace(char c) {
        return kotlin.text.CharsKt.isWhitespace(c);
    }
}
