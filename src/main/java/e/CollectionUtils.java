/*
 * Static holder whose sizeOrDefault passes the iterable to s.v0 and returns its int.
 */
package e;

/** kotlin.collections.CollectionsKt.collectionSizeOrDefault(Iterable, 10) under the name e.CollectionUtils. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static int sizeOrDefault(Iterable<?> c) {
        return s.v0(c);
    }
}
