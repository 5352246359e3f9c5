package text;

/** kotlin.text.StringsKt.toDoubleOrNull under a project name. */
public final class DoubleParser {

    private DoubleParser() {
    }

    public static Double parseOrNull(String s) {
        return kotlin.text.StringsKt.toDoubleOrNull(s);
    }
}
