package ranges;

/** kotlin.ranges.RangesKt.coerceIn under a project name. */
public final class Ranges {

    private Ranges() {
    }

    public static double coerceIn(double v, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }
}
