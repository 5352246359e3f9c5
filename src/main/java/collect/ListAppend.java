package collect;

import java.util.Collection;

/** kotlin.collections.CollectionsKt.addAll with (source, destination) arguments under the name collect.ListAppend. */
public final class ListAppend {
    private ListAppend() {
    }

    /** Adds every element of source to destination. */
    public static <T> void addAll(Iterable<? extends T> source, Collection<? super T> destination) {
        e.w_2.x0(source, destination);
    }
}
