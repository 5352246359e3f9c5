/*
 * Static wrappers that forward to Kotlin's string helpers. They cover prefix and suffix tests with
 * a caller-chosen case flag, equality that always ignores case, and char or substring replacement
 * that is always case-sensitive. None of them holds state, so they can be called in any order.
 */
package w;

/** kotlin.text.StringsKt (StringsKt__StringsJVMKt: endsWith, equals, replace, startsWith) under its shortened name. */
public final class o {

    private o() {
    }

    public static boolean A(String s, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase);
    }

    public static boolean v(String s, String suffix, boolean ignoreCase) {
        return kotlin.text.StringsKt.endsWith(s, suffix, ignoreCase);
    }

    public static boolean w(String a, String b) {
        return kotlin.text.StringsKt.equals(a, b, true);
    }

    public static String y(String s, char oldChar, char newChar) {
        return kotlin.text.StringsKt.replace(s, oldChar, newChar, false);
    }

    public static String z(String s, String oldValue, String newValue) {
        return kotlin.text.StringsKt.replace(s, oldValue, newValue, false);
    }
}
