package collections;

/** kotlin.collections.CollectionsKt.collectionSizeOrDefault(Iterable, 10) under four names. */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static int collectionSizeOrDefault(Iterable<?> c) {
        return e.s.v0(c);
    }

    public static int sizeHint(Iterable<?> c) {
        return e.s.v0(c);
    }

    public static int sizeOrDefault(Iterable<?> c) {
        return e.s.v0(c);
    }

    /** Despite the name, the initial capacity for an ArrayList: collectionSizeOrDefault(c, 10). */
    public static int toArrayList(Iterable<?> c) {
        return e.s.v0(c);
    }
}
