/*
 * Overloaded clamps into [min, max] through Kotlin's coerceIn; for int and double, clamp and
 * coerceIn do the same thing.
 */
package n;

/** kotlin.ranges.RangesKt.coerceIn under a project name. */
public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Example: clamp(15, 0, 10) returns 10; min above max throws IllegalArgumentException.
     */
    public static int clamp(int v, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static float clamp(float v, float min, float max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static double clamp(double v, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static int coerceIn(int v, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static double coerceIn(double v, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }
}
