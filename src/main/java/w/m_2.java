package w;

/** kotlin.text.StringsKt (StringsKt__StringNumberConversionsJVMKt) under its shortened name. */
public final class m_2 {

    private m_2() {
    }

    public static Double q(String s) {
        return kotlin.text.StringsKt.toDoubleOrNull(s);
    }
}
