package text;

import java.util.List;

/** kotlin.text.StringsKt under project names. */
public final class Strings {

    private Strings() {
    }

    /** substringBefore(s, delimiter, missing). */
    public static String before(String s, char delimiter, String missing) {
        return kotlin.text.StringsKt.substringBefore(s, delimiter, missing);
    }

    /** substringBeforeLast(s, delimiter), the whole string when the delimiter is missing. */
    public static String beforeLast(String s, char delimiter) {
        return kotlin.text.StringsKt.substringBeforeLast(s, delimiter, s);
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase) {
        return kotlin.text.StringsKt.contains(s, other, ignoreCase);
    }

    public static boolean containsChar(CharSequence s, char c) {
        return kotlin.text.StringsKt.contains(s, c, false);
    }

    /** drop(s, n) with the count first. */
    public static String drop(int n, String s) {
        return kotlin.text.StringsKt.drop(s, n);
    }

    /** indexOf$default(s, c, startIndex, ignoreCase): mask bit 2 defaults startIndex to 0; ignoreCase is false. */
    public static int indexOf(CharSequence s, char c, int startIndex, int mask) {
        int from = (mask & 2) != 0 ? 0 : startIndex;
        return kotlin.text.StringsKt.indexOf(s, c, from, false);
    }

    public static boolean isBlank(CharSequence s) {
        return kotlin.text.StringsKt.isBlank(s);
    }

    /** lineSequence(s). */
    public static kotlin.sequences.Sequence<String> lines(CharSequence s) {
        return kotlin.text.StringsKt.lineSequence(s);
    }

    public static String removePrefix(String s, CharSequence prefix) {
        return kotlin.text.StringsKt.removePrefix(s, prefix);
    }

    /** split(s, delimiters, ignoreCase = false, limit). */
    public static List<String> split(CharSequence s, char[] delimiters, int limit) {
        return kotlin.text.StringsKt.split(s, delimiters, false, limit);
    }

    /** take(s, n) with the count first. */
    public static String take(int n, String s) {
        return kotlin.text.StringsKt.take(s, n);
    }

    public static CharSequence trim(CharSequence s) {
        return kotlin.text.StringsKt.trim(s);
    }

    public static CharSequence trimEnd(CharSequence s) {
        return kotlin.text.StringsKt.trimEnd(s);
    }

    /** take(s, n) with the count first. */
    public static String truncate(int n, String s) {
        return kotlin.text.StringsKt.take(s, n);
    }
}
