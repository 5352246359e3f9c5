package text;

/** kotlin.text.StringsKt number conversions (toDoubleOrNull, toLongOrNull) under a project name. */
public final class Numbers {

    private Numbers() {
    }

    public static Double toDoubleOrNull(String s) {
        return kotlin.text.StringsKt.toDoubleOrNull(s);
    }

    public static Long toLongOrNull(String s) {
        return kotlin.text.StringsKt.toLongOrNull(s);
    }
}
