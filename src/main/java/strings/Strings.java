/*
 * Static entry points for Kotlin string helpers: blank checks, text before a delimiter, first-n
 * truncation and whitespace trimming.
 */
package strings;

/** kotlin.text.StringsKt under a project name. */
public final class Strings {

    private Strings() {
    }

    public static boolean isBlank(CharSequence s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    public static String substringBefore(String s, String delimiter) {
        // Passing s as the missing value gives the whole string when the delimiter is absent:
        // ("abc", "/") gives "abc".
        return kotlin.text.StringsKt.substringBefore(s, delimiter, s);
    }

    /** take(s, n) with the count first. */
    public static String take(int n, String s) {
        return kotlin.text.StringsKt.take(s, n);
    }

    public static CharSequence trim(CharSequence s) {
        return kotlin.text.StringsKt.trim(s);
    }
}
