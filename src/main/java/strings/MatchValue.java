/*
 * Captures one regex match through the w.d_2 base; value() returns the whole matched text.
 */
package strings;

import java.util.regex.Matcher;

/** kotlin.text.MatchResult under the name strings.MatchValue. */
public final class MatchValue extends w.d_2 {
    public MatchValue(Matcher matcher, CharSequence input) {
        super(matcher, input);
    }

    public String value() {
        return b();
    }
}
