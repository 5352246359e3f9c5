package strings;

/** kotlin.text.StringsKt (equals ignoring case, startsWith) under a project name. */
public final class PathUtils {

    private PathUtils() {
    }

    public static boolean sameText(String a, String b) {
        return kotlin.text.StringsKt.equals(a, b, true);
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase);
    }
}
