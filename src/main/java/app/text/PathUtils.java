/*
 * Forwards a substring test to Kotlin's contains, with ignoreCase choosing case-insensitive
 * matching.
 */
package app.text;

/** kotlin.text.StringsKt.contains under a project name. */
public final class PathUtils {

    private PathUtils() {
    }

    public static boolean contains(CharSequence s, CharSequence other, boolean ignoreCase) {
        return kotlin.text.StringsKt.contains(s, other, ignoreCase);
    }
}
