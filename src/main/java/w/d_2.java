package w;

import java.util.regex.MatchResult;
import java.util.regex.Matcher;

/** kotlin.text.MatchResult under its shortened name (groupValues renamed a, value renamed b). */
public class d_2 {
    protected final MatchResult match;

    public d_2(Matcher matcher, CharSequence input) {
        this.match = matcher.toMatchResult();
    }

    public e.g0 a() {
        return new e.g0(match);
    }

    public String b() {
        return match.group();
    }
}
