package lists;

/** kotlin.collections.CollectionsKt.throwIndexOverflow under the name lists.Exceptions. */
public final class Exceptions {
    private Exceptions() {
    }

    public static void throwIndexOverflow() {
        e.r_2.u0();
    }
}
