/*
 * Static helpers forwarding to Kotlin's coerceIn for four numeric types and to
 * CharsKt.isWhitespace, plus an until that builds a half-open progression.
 */
package ranges;

/** kotlin.ranges.RangesKt and kotlin.text.CharsKt helpers under a project name. */
public final class MathUtils {

    private MathUtils() {
    }

    public static double clampDouble(double v, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static float clampFloat(float v, float min, float max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static int clampInt(int v, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static long coerceIn(long v, long min, long max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static boolean isWhitespace(char c) {
        return kotlin.text.CharsKt.isWhitespace(c);
    }

    /** until: from..to-1, empty when to is Int.MIN_VALUE. */
    public static progressions.IntProgression until(int from, int to) {
        // Here to - 1 would overflow to Int.MAX_VALUE, so an empty 1..0 progression is returned
        // instead.
        if (to <= Integer.MIN_VALUE) {
            return new progressions.IntProgression(1, 0, 1);
        }
        // Example: until(2, 5) iterates 2, 3, 4; until(5, 5) gives 5..4, which is empty.
        return new progressions.IntProgression(from, to - 1, 1);
    }
}
