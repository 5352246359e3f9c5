package b;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/** Project lambda: the start of Regex.findAll, giving an Iterator over every match of the regex in the input. */
public final class e0 implements p.a_2 {
    private final q.n_2 regex;
    private final CharSequence input;
    private final int id;

    public e0(q.n_2 regex, CharSequence input, int id) {
        this.regex = regex;
        this.input = input;
        this.id = id;
    }

    @Override
    public Object a() {
        List<w.d_2> matches = new ArrayList<>();
        Matcher matcher = regex.nativePattern.matcher(input);
        while (matcher.find()) {
            matches.add(new w.d_2(matcher, input));
        }
        return matches.iterator();
    }
}
