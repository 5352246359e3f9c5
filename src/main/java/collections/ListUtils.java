package collections;

import java.util.Collection;

/** kotlin.collections addAll (source, destination order) and ArraysKt.copyOfRange under the name collections.ListUtils. */
public final class ListUtils {
    private ListUtils() {
    }

    /** Adds every element of source to destination. */
    public static <T> void addAll(Iterable<? extends T> source, Collection<? super T> destination) {
        e.w_2.x0(source, destination);
    }

    /** copyOfRange(from, to), arguments in the order (from, to, array). */
    public static byte[] copyRange(int from, int to, byte[] a) {
        return e.o.r0(from, to, a);
    }
}
