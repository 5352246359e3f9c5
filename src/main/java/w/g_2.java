/*
 * Static Kotlin string helpers under short names, covering substring and char tests, dropping and
 * taking from either end, index search, null-or-blank checks, line sequences, prefix and suffix
 * removal, splitting, text before or after a delimiter, and trimming. Each method forwards
 * directly to kotlin.text.StringsKt, and searches are case-sensitive unless a caller-supplied flag
 * turns that off.
 */
package w;

import java.util.List;

/** kotlin.text.StringsKt (StringsKt__StringsKt and StringsKt___StringsKt) under its shortened name. */
public final class g_2 {

    private g_2() {
    }

    public static boolean B(CharSequence s, CharSequence other, boolean ignoreCase) {
        return kotlin.text.StringsKt.contains(s, other, ignoreCase);
    }

    public static boolean C(CharSequence s, char c) {
        return kotlin.text.StringsKt.contains(s, c, false);
    }

    public static String D(int n, String s) {
        // Drops the first n chars; an n past the length gives an empty result, and a negative n
        // throws IllegalArgumentException.
        return kotlin.text.StringsKt.drop(s, n);
    }

    public static String E(int n, String s) {
        // Drops the last n chars: (4, "file.bin") gives "file".
        return kotlin.text.StringsKt.dropLast(s, n);
    }

    public static boolean F(CharSequence s, char c) {
        // Char suffix test: ("path/", '/') is true, and an empty string gives false.
        return kotlin.text.StringsKt.endsWith(s, c, false);
    }

    /** indexOf$default(s, c, startIndex, ignoreCase): mask bit 2 defaults startIndex to 0; ignoreCase is false. */
    public static int J(CharSequence s, char c, int startIndex, int mask) {
        int from = (mask & 2) != 0 ? 0 : startIndex;
        return kotlin.text.StringsKt.indexOf(s, c, from, false);
    }

    /** indexOf$default(s, str, startIndex, ignoreCase): mask bit 2 defaults startIndex to 0, bit 4 ignoreCase to false. */
    public static int K(CharSequence s, String str, int startIndex, boolean ignoreCase, int mask) {
        int from = (mask & 2) != 0 ? 0 : startIndex;
        // Bit 4 forces a case-sensitive search; mask 6 searches from 0 case-sensitively whatever
        // the arguments, and mask 0 uses both arguments as passed.
        boolean ic = (mask & 4) == 0 && ignoreCase;
        return kotlin.text.StringsKt.indexOf(s, str, from, ic);
    }

    /** isNullOrBlank: callers hand it names that may be null (no tune open). */
    public static boolean M(CharSequence s) {
        return s == null || kotlin.text.StringsKt.isBlank(s);
    }

    public static e.x O(CharSequence s) {
        // Lines split on CRLF, LF or CR and are produced lazily as the sequence is walked.
        return new e.x(kotlin.text.StringsKt.lineSequence(s));
    }

    public static String Q(String s, CharSequence prefix) {
        return kotlin.text.StringsKt.removePrefix(s, prefix);
    }

    public static String R(String s, CharSequence suffix) {
        // Leaves s unchanged when it does not end with suffix; ("a.bin", ".bin") gives "a".
        return kotlin.text.StringsKt.removeSuffix(s, suffix);
    }

    public static void S(int limit) {
        // Throws IllegalArgumentException for a negative limit and returns normally otherwise.
        kotlin.text.StringsKt.requireNonNegativeLimit(limit);
    }

    /** split$default(s, delimiters, ignoreCase, limit) in its reduced form: ignoreCase and limit always defaulted (false, 0). */
    public static List<String> U(CharSequence s, char[] delimiters, int mask) {
        // Empty pieces are kept: ("a,,b", {','}) gives [a, , b].
        return kotlin.text.StringsKt.split(s, delimiters, false, 0);
    }

    public static List<String> V(CharSequence s, String[] delimiters) {
        // Splits on whole-string delimiters with no limit: ("a::b", {"::"}) gives [a, b].
        return kotlin.text.StringsKt.split(s, delimiters, false, 0);
    }

    public static String W(String s, char delimiter, String missing) {
        // Text after the first delimiter: ("k=v=w", '=', "none") gives "v=w", and ("kv", '=',
        // "none") gives "none".
        return kotlin.text.StringsKt.substringAfter(s, delimiter, missing);
    }

    public static String Y(String s, char delimiter, String missing) {
        // Text after the last delimiter: ("k=v=w", '=', "none") gives "w".
        return kotlin.text.StringsKt.substringAfterLast(s, delimiter, missing);
    }

    public static String Z(String s, char delimiter, String missing) {
        // Text before the first delimiter: ("k=v=w", '=', "none") gives "k".
        return kotlin.text.StringsKt.substringBefore(s, delimiter, missing);
    }

    public static String a0(String s, String delimiter) {
        return kotlin.text.StringsKt.substringBefore(s, delimiter, s);
    }

    public static String b0(String s, char delimiter) {
        // Text before the last delimiter, or all of s: ("a.b.c", '.') gives "a.b".
        return kotlin.text.StringsKt.substringBeforeLast(s, delimiter, s);
    }

    public static String c0(int n, String s) {
        // First n chars, or all of s when n exceeds the length; a negative n throws
        // IllegalArgumentException.
        return kotlin.text.StringsKt.take(s, n);
    }

    public static String d0(int n, String s) {
        // Last n chars: (3, "file.bin") gives "bin".
        return kotlin.text.StringsKt.takeLast(s, n);
    }

    public static CharSequence e0(CharSequence s) {
        return kotlin.text.StringsKt.trim(s);
    }

    public static CharSequence g0(CharSequence s) {
        return kotlin.text.StringsKt.trimEnd(s);
    }

    public static String h0(String s, char... chars) {
        // Strips only the listed chars from the end: ("1.500", '0') gives "1.5".
        return kotlin.text.StringsKt.trimEnd(s, chars);
    }

    public static CharSequence i0(CharSequence s) {
        return kotlin.text.StringsKt.trimStart(s);
    }

    public static String j0(String s, char... chars) {
        // Strips only the listed chars from the start: ("0042", '0') gives "42".
        return kotlin.text.StringsKt.trimStart(s, chars);
    }
}
