package collections;

import java.util.Collection;

/** kotlin.collections.CollectionsKt.addAll with (source, destination) arguments under the name collections.MutableCollections. */
public final class MutableCollections {
    private MutableCollections() {
    }

    /** Adds every element of source to destination. */
    public static <T> void addAll(Iterable<? extends T> source, Collection<? super T> destination) {
        e.w_2.x0(source, destination);
    }

    /** Adds every element of source to destination. */
    public static <T> void addAllTo(Iterable<? extends T> source, Collection<? super T> destination) {
        e.w_2.x0(source, destination);
    }
}
