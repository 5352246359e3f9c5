package w;

/** kotlin.text.StringsKt under a project name. */
public final class Strings {

    private Strings() {
    }

    /** drop(s, n) with the count first. */
    public static String drop(int n, String s) {
        return kotlin.text.StringsKt.drop(s, n);
    }

    public static boolean isBlank(CharSequence s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    public static CharSequence trim(CharSequence s) {
        return kotlin.text.StringsKt.trim(s);
    }
}
