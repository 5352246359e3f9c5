package util;

import java.util.regex.Matcher;

/** kotlin.text.RegexKt.findNext and kotlin.ranges.RangesKt.until under a project name. */
public final class MathUtils {

    private MathUtils() {
    }

    /** RegexKt.findNext: the next match from the given index, or null. */
    public static text.MatchValue find(Matcher matcher, int from, CharSequence input) {
        return matcher.find(from) ? new text.MatchValue(matcher, input) : null;
    }

    /** until: from..to-1, empty when to is Int.MIN_VALUE. */
    public static ranges.IntSpan spanUntil(int from, int to) {
        if (to <= Integer.MIN_VALUE) {
            return new ranges.IntSpan(1, 0, 1);
        }
        return new ranges.IntSpan(from, to - 1, 1);
    }
}
