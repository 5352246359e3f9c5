package collections;

/** kotlin.collections.CollectionsKt.throwCountOverflow under the name collections.CollectionUtil. */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    public static void throwCountOverflow() {
        e.r_2.t0();
    }
}
