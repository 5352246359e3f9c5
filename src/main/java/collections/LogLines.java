package collections;

import java.util.regex.MatchResult;

/** The list returned by kotlin.text.MatchResult.groupValues under the name collections.LogLines. */
public final class LogLines extends e.g0 {
    public LogLines(MatchResult match) {
        super(match);
    }
}
