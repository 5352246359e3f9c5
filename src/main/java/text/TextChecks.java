package text;

/** kotlin.text.StringsKt.isBlank under a project name. */
public final class TextChecks {

    private TextChecks() {
    }

    public static boolean isBlank(CharSequence s) {
        return kotlin.text.StringsKt.isBlank(s);
    }
}
