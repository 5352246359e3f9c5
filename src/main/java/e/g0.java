/*
 * Read-only list of a match's groups, with the whole match at index 0.
 */
package e;

import java.util.AbstractList;
import java.util.regex.MatchResult;

/** The list returned by kotlin.text.MatchResult.groupValues under its shortened name. */
public class g0 extends AbstractList<String> {
    private final MatchResult match;

    public g0(MatchResult match) {
        this.match = match;
    }

    @Override
    public int size() {
        return match.groupCount() + 1;
    }

    @Override
    public String get(int index) {
        String group = match.group(index);
        // A group that did not take part in the match yields an empty string rather than null.
        return group != null ? group : "";
    }
}
