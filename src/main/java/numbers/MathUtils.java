package numbers;

/** kotlin.ranges.RangesKt, kotlin.math.MathKt and kotlin.text.CharsKt helpers under a project name. */
public final class MathUtils {

    private MathUtils() {
    }

    public static int checkRadix(int radix) {
        return kotlin.text.CharsKt.checkRadix(radix);
    }

    public static double clamp(double v, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static long roundToLong(double x) {
        return kotlin.math.MathKt.roundToLong(x);
    }

    /** until: from..to-1, empty when to is Int.MIN_VALUE (a progressions.IndexRange, which is also a ranges.IntSpan). */
    public static progressions.IndexRange until(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return new progressions.IndexRange(1, 0, 1);
        }
        return new progressions.IndexRange(from, to - 1, 1);
    }
}
