/*
 * Static prefix test that forwards to Kotlin's startsWith, with the case rule chosen per call.
 */
package w;

/** kotlin.text.StringsKt.startsWith under a project name. */
public final class PathUtils {

    private PathUtils() {
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase);
    }
}
