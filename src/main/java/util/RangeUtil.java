package util;

/** kotlin.ranges.RangesKt.until under a project name. */
public final class RangeUtil {

    private RangeUtil() {
    }

    /** until: from..to-1, empty when to is Int.MIN_VALUE. */
    public static ranges.IntProgression until(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return new ranges.IntProgression(1, 0, 1);
        }
        return new ranges.IntProgression(from, to - 1, 1);
    }
}
