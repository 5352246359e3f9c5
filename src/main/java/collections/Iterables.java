/*
 * Single forwarder: sizeOrDefault returns whatever e.s.v0 gives for the Iterable.
 */
package collections;

/** kotlin.collections.CollectionsKt.collectionSizeOrDefault(Iterable, 10) under the name collections.Iterables. */
public final class Iterables {
    private Iterables() {
    }

    public static int sizeOrDefault(Iterable<?> c) {
        return e.s.v0(c);
    }
}
