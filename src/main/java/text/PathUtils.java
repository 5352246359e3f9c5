/*
 * Static Kotlin string helpers for path and name checks; matchesName, sameName and textEquals are
 * the same case-insensitive equality under three names.
 */
package text;

/** kotlin.text.StringsKt (startsWith, endsWith, replace, equals ignoring case) under a project name. */
public final class PathUtils {

    private PathUtils() {
    }

    public static boolean endsWith(String s, String suffix, boolean ignoreCase) {
        return kotlin.text.StringsKt.endsWith(s, suffix, ignoreCase);
    }

    public static boolean matchesName(String a, String b) {
        // With ignoreCase true, "Abc" and "aBC" are equal; Kotlin's equals also counts two nulls
        // as equal.
        return kotlin.text.StringsKt.equals(a, b, true);
    }

    public static String replace(String s, String oldValue, String newValue) {
        // Replaces every occurrence, case-sensitively: ("a-b-c", "-", "_") gives "a_b_c".
        return kotlin.text.StringsKt.replace(s, oldValue, newValue, false);
    }

    public static boolean sameName(String a, String b) {
        return kotlin.text.StringsKt.equals(a, b, true);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        // The case rule is chosen per call: ("Data.BIN", "data", true) is true, and the same call
        // with false is false.
        return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean textEquals(String a, String b) {
        return kotlin.text.StringsKt.equals(a, b, true);
    }
}
