/*
 * Static forwarders to Kotlin's coerceIn for doubles and to roundToInt.
 */
package numeric;

/** kotlin.ranges.RangesKt.coerceIn and kotlin.math.MathKt.roundToInt under a project name. */
public final class MathUtils {

    private MathUtils() {
    }

    public static double clamp(double v, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    /**
     * Ties round upward (2.5 gives 3, -2.5 gives -2); NaN throws IllegalArgumentException.
     */
    public static int roundToInt(double x) {
        return kotlin.math.MathKt.roundToInt(x);
    }
}
