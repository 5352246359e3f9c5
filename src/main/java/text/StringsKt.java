package text;

/** kotlin.text.StringsKt (startsWith) under its own name in package text. */
public final class StringsKt {

    private StringsKt() {
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase);
    }
}
