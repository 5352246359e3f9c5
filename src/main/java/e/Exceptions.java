package e;

/** kotlin.collections.CollectionsKt.throwIndexOverflow under the name e.Exceptions. */
public final class Exceptions {
    private Exceptions() {
    }

    public static void throwIndexOverflow() {
        r_2.u0();
    }
}
