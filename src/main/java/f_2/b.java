package f_2;

import java.util.List;

/** kotlin.text.StringsKt.lines under a shortened name. */
public final class b {

    private b() {
    }

    public static List<String> e(CharSequence text) {
        return kotlin.text.StringsKt.lines(text);
    }
}
