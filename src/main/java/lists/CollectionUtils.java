/*
 * Static-only holder whose sizeOf forwards an Iterable to e.s.v0 and returns its int result.
 */
package lists;

/** kotlin.collections.CollectionsKt.collectionSizeOrDefault(Iterable, 10) under the name lists.CollectionUtils. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static int sizeOf(Iterable<?> c) {
        return e.s.v0(c);
    }
}
