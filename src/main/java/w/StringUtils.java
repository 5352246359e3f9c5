package w;

/** kotlin.text.StringsKt.trim under a project name. */
public final class StringUtils {

    private StringUtils() {
    }

    public static CharSequence trim(CharSequence s) {
        return kotlin.text.StringsKt.trim(s);
    }
}
