package n;

/** kotlin.ranges.RangesKt (until) under its own name in package n. */
public final class RangesKt {

    private RangesKt() {
    }

    /** until: from..to-1, empty when to is Int.MIN_VALUE. */
    public static t.IntRange until(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return new t.IntRange(1, 0, 1);
        }
        return new t.IntRange(from, to - 1, 1);
    }
}
