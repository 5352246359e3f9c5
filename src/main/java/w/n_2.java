package w;

/** kotlin.text.StringsKt (StringsKt__StringNumberConversionsKt) under its shortened name. */
public final class n_2 {

    private n_2() {
    }

    public static Integer s(String s) {
        return kotlin.text.StringsKt.toIntOrNull(s);
    }

    /** toIntOrNull(s, radix) with the radix first. */
    public static Integer t(int radix, String s) {
        return kotlin.text.StringsKt.toIntOrNull(s, radix);
    }

    public static Long u(String s) {
        return kotlin.text.StringsKt.toLongOrNull(s);
    }
}
