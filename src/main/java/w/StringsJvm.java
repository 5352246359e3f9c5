package w;

/** kotlin.text.StringsKt.startsWith (StringsKt__StringsJVMKt) under a project name. */
public final class StringsJvm {

    private StringsJvm() {
    }

    public static boolean startsWith(String s, String prefix, boolean ignoreCase) {
        return kotlin.text.StringsKt.startsWith(s, prefix, ignoreCase);
    }
}
