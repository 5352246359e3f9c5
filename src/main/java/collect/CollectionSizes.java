/*
 * Single forwarder: sizeOrDefault passes the Iterable to e.s.v0 and returns that int as is.
 */
package collect;

/** kotlin.collections.CollectionsKt.collectionSizeOrDefault(Iterable, 10) under the name collect.CollectionSizes. */
public final class CollectionSizes {
    private CollectionSizes() {
    }

    public static int sizeOrDefault(Iterable<?> c) {
        return e.s.v0(c);
    }
}
