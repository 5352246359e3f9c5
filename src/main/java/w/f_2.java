package w;

import kotlin.text.RegexOption;

/**
 * kotlin.text.RegexOption under its shortened name. A plain class, not an enum, because the code reads
 * the enum's hidden $VALUES array, which Java source cannot declare in an enum.
 */
public final class f_2 {
    public static final f_2[] $VALUES;

    static {
        RegexOption[] options = RegexOption.values();
        $VALUES = new f_2[options.length];
        for (int i = 0; i < options.length; i++) {
            $VALUES[i] = new f_2(options[i]);
        }
    }

    private final RegexOption option;

    private f_2(RegexOption option) {
        this.option = option;
    }
}
