/*
 * Captures one regex match through the w.d_2 base; groupValues wraps the stored match in a
 * LogLines, and value returns the whole matched text.
 */
package text;

import java.util.regex.Matcher;

/** kotlin.text.MatchResult under the name text.MatchValue. */
public final class MatchValue extends w.d_2 {
    public MatchValue(Matcher matcher, CharSequence input) {
        super(matcher, input);
    }

    public collections.LogLines groupValues() {
        return new collections.LogLines(match);
    }

    public String value() {
        return b();
    }
}
