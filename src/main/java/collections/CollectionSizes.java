/*
 * Two forwarders, expectedSize and sizeOrDefault, make the identical call e.s.v0(c), so for any
 * Iterable they return the same int.
 */
package collections;

/** kotlin.collections.CollectionsKt.collectionSizeOrDefault(Iterable, 10) under the name collections.CollectionSizes. */
public final class CollectionSizes {
    private CollectionSizes() {
    }

    public static int expectedSize(Iterable<?> c) {
        return e.s.v0(c);
    }

    public static int sizeOrDefault(Iterable<?> c) {
        return e.s.v0(c);
    }
}
