/*
 * Static Kotlin string helpers for substring tests, trimming, blank checks, splitting and the text
 * after the last delimiter; e0 and trim are the same trim under two names.
 */
package w;

import java.util.List;

/** kotlin.text.StringsKt under its own name in package w. */
public final class StringsKt {

    private StringsKt() {
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase) {
        return kotlin.text.StringsKt.contains(s, other, ignoreCase);
    }

    public static CharSequence e0(CharSequence s) {
        return kotlin.text.StringsKt.trim(s);
    }

    public static boolean isBlank(CharSequence s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    /** split(s, delimiters, ignoreCase = false, limit). */
    public static List<String> split(CharSequence s, char[] delimiters, int limit) {
        // A limit of 0 means no limit: ("a,b;c", {',', ';'}, 0) gives [a, b, c], limit 2 gives [a,
        // b;c], and a negative limit throws IllegalArgumentException.
        return kotlin.text.StringsKt.split(s, delimiters, false, limit);
    }

    public static String substringAfterLast(String s, char delimiter) {
        // Passing s as the missing value gives the whole string when the delimiter is absent;
        // ("dir/file.bin", '/') gives "file.bin".
        return kotlin.text.StringsKt.substringAfterLast(s, delimiter, s);
    }

    public static CharSequence trim(CharSequence s) {
        return kotlin.text.StringsKt.trim(s);
    }
}
