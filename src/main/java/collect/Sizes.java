package collect;

/** kotlin.collections.CollectionsKt.collectionSizeOrDefault(Iterable, 10) under the name collect.Sizes. */
public final class Sizes {
    private Sizes() {
    }

    public static int sizeOf(Iterable<?> c) {
        return e.s.v0(c);
    }
}
