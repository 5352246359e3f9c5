package app.tasks;

import com.zalrelia.MainActivity;

/**
 * {@link StringUtils} under the name some pages use, with the few joins and the toast helper
 * that only they need.
 */
public abstract class Texts extends StringUtils {

    /** a, the number b in decimal, then c; for example ("%.", 2, "f") gives "%.2f". */
    public static String concat(String a, int b, String c) {
        return a + b + c;
    }

    public static String concat(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    /** prefix followed by the number in decimal; for example ("Math ", 3) gives "Math 3". */
    public static String join(String prefix, int number) {
        return prefix + number;
    }

    public static String plus(String a, String b) {
        return a + b;
    }

    /** Shows prefix + text as a short toast; callable from any thread. */
    public static void showToast(String prefix, String text, MainActivity activity) {
        activity.showToast(prefix + text);
    }
}
