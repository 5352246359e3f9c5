/*
 * Wraps one java.util.regex.Pattern, compiled once at construction, and tests whether an entire
 * input matches it.
 */
package lang;

import java.util.regex.Pattern;

/** kotlin.text.Regex under the name lang.Ref. */
public final class Ref {
    private final Pattern nativePattern;

    public Ref(String pattern) {
        this.nativePattern = Pattern.compile(pattern);
    }

    public boolean matches(CharSequence input) {
        return nativePattern.matcher(input).matches();
    }
}
