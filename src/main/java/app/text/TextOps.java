package app.text;

/** kotlin.text.StringsKt (substringBefore, substringAfterLast, take) under project names. */
public final class TextOps {

    private TextOps() {
    }

    /** substringBefore(s, delimiter, missing). */
    public static String joinSpaced(String s, char delimiter, String missing) {
        return kotlin.text.StringsKt.substringBefore(s, delimiter, missing);
    }

    /** substringAfterLast(s, delimiter), the whole string when the delimiter is missing. */
    public static String joinWithChar(String s, char delimiter) {
        return kotlin.text.StringsKt.substringAfterLast(s, delimiter, s);
    }

    /** take(s, n) with the count first. */
    public static String padTo(int n, String s) {
        return kotlin.text.StringsKt.take(s, n);
    }
}
