package w;

/** kotlin.text.StringsKt__StringsJVMKt (replace) under its own name in package w. */
public final class StringsKt__StringsJVMKt {

    private StringsKt__StringsJVMKt() {
    }

    public static String replace(String s, char oldChar, char newChar) {
        return kotlin.text.StringsKt.replace(s, oldChar, newChar, false);
    }
}
