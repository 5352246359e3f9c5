/*
 * Static Kotlin string helpers: suffix and substring tests with a caller-chosen case rule, a blank
 * check and the text before the first delimiter.
 */
package text;

/** kotlin.text.StringsKt under project names (endsWith, contains, isBlank, substringBefore). */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean endsWithSuffix(String s, String suffix, boolean ignoreCase) {
        return kotlin.text.StringsKt.endsWith(s, suffix, ignoreCase);
    }

    public static boolean hasText(String s, String other, boolean ignoreCase) {
        // Substring test: ("Log.TXT", "txt", true) is true.
        return kotlin.text.StringsKt.contains(s, other, ignoreCase);
    }

    public static boolean isBlank(CharSequence s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    public static String substringBefore(String s, String delimiter) {
        // Cuts at the first delimiter: ("a.b.c", ".") gives "a", while ("abc", ".") gives "abc".
        return kotlin.text.StringsKt.substringBefore(s, delimiter, s);
    }
}
