package e;

import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt__IterablesKt under its shortened name. */
public final class s {
    private s() {
    }

    /** collectionSizeOrDefault(10): the size of a Collection, else 10. */
    public static int v0(Iterable<?> c) {
        return CollectionsKt.collectionSizeOrDefault(c, 10);
    }
}
