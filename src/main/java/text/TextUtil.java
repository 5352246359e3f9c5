/*
 * Static Kotlin string helpers for blank checks, the last index and prefix removal.
 */
package text;

/** kotlin.text.StringsKt (isBlank, lastIndex, removePrefix) under a project name. */
public final class TextUtil {

    private TextUtil() {
    }

    public static boolean isBlank(CharSequence s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    public static int lastIndex(CharSequence s) {
        // Length minus one, so an empty string gives -1.
        return kotlin.text.StringsKt.getLastIndex(s);
    }

    public static String removePrefix(String s, CharSequence prefix) {
        // Returns s unchanged when it does not start with prefix.
        return kotlin.text.StringsKt.removePrefix(s, prefix);
    }
}
