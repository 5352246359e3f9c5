package collections;

/** kotlin.collections.CollectionsKt.throwIndexOverflow under the name collections.IndexChecks. */
public final class IndexChecks {
    private IndexChecks() {
    }

    public static void throwIndexOverflow() {
        e.r_2.u0();
    }
}
