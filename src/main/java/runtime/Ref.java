package runtime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two R8-merged Kotlin classes under the name runtime.Ref: kotlin.jvm.internal.Ref.ObjectRef (element
 * named value, inherited) and kotlin.text.Regex (String constructor; containsMatchIn, find named match,
 * matches).
 */
public class Ref extends q.ObjectRef {
    public Pattern nativePattern;

    public Ref() {
    }

    public Ref(String pattern) {
        this.nativePattern = Pattern.compile(pattern);
    }

    public boolean containsMatchIn(CharSequence input) {
        return nativePattern.matcher(input).find();
    }

    public text.MatchValue match(CharSequence input) {
        Matcher matcher = nativePattern.matcher(input);
        return matcher.find(0) ? new text.MatchValue(matcher, input) : null;
    }

    public boolean matches(CharSequence input) {
        return nativePattern.matcher(input).matches();
    }
}
