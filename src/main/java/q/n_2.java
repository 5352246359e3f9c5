package q;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Two R8-merged Kotlin classes under one shortened name: kotlin.jvm.internal.Ref.ObjectRef (no-arg
 * constructor, element renamed b) and kotlin.text.Regex (String constructors; containsMatchIn, find,
 * matchEntire, matches renamed a, b, c, d).
 */
public class n_2 extends runtime.Holder {
    public Object b;

    public n_2() {
    }

    public n_2(String pattern) {
        this.nativePattern = Pattern.compile(pattern);
    }

    public n_2(String pattern, int flags) {
        this.nativePattern = Pattern.compile(pattern, flags);
    }

    public boolean a(CharSequence input) {
        return nativePattern.matcher(input).find();
    }

    public w.d_2 b(CharSequence input) {
        Matcher matcher = nativePattern.matcher(input);
        return matcher.find(0) ? new w.d_2(matcher, input) : null;
    }

    public w.d_2 c(CharSequence input) {
        Matcher matcher = nativePattern.matcher(input);
        return matcher.matches() ? new w.d_2(matcher, input) : null;
    }

    public boolean d(CharSequence input) {
        return nativePattern.matcher(input).matches();
    }
}
