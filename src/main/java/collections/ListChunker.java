/*
 * One forwarder: chunked passes the Iterable and size unchanged to e.q_2.A0 and returns its list
 * of lists.
 */
package collections;

import java.util.ArrayList;
import java.util.List;

/** kotlin.collections.CollectionsKt.chunked under the name collections.ListChunker. */
public final class ListChunker {
    private ListChunker() {
    }

    public static <T> ArrayList<List<T>> chunked(Iterable<? extends T> c, int size) {
        return e.q_2.A0(c, size);
    }
}
