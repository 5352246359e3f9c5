package n;

import java.io.Reader;
import java.util.regex.Matcher;

/** R8-merged kotlin facades under one shortened name: RegexKt.findNext, RangesKt (coerceIn, step, until), TextStreamsKt.readText, MathKt.roundToInt. */
public final class o {

    private o() {
    }

    /** RegexKt.findNext: the next match from the given index, or null. */
    public static w.d_2 a(Matcher matcher, int from, CharSequence input) {
        return matcher.find(from) ? new w.d_2(matcher, input) : null;
    }

    public static double d(double v, double min, double max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static float e(float v, float min, float max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static int f(int v, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static long g(long v, long min, long max) {
        return kotlin.ranges.RangesKt.coerceIn(v, min, max);
    }

    public static String k(Reader reader) {
        return kotlin.io.TextStreamsKt.readText(reader);
    }

    public static int l(double x) {
        return kotlin.math.MathKt.roundToInt(x);
    }

    /** RangesKt.step: the same bounds with a new positive step, keeping the direction. */
    public static t.b_2 n(t.b_2 range, int step) {
        if (step <= 0) {
            throw new IllegalArgumentException("Step must be positive, was: " + step + ".");
        }
        return new t.b_2(range.a, range.b, range.c > 0 ? step : -step);
    }

    /** RangesKt.until: from..to-1, empty when to is Int.MIN_VALUE. */
    public static t.d_2 o(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return new t.d_2(1, 0, 1);
        }
        return new t.d_2(from, to - 1, 1);
    }
}
