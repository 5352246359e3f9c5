/*
 * One forwarder: asList hands its varargs array to e.o.n0 and returns the result unchanged.
 */
package collections;

import java.util.List;

/** kotlin.collections.ArraysKt.asList under the name collections.ArraysKt. */
public final class ArraysKt {
    private ArraysKt() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... a) {
        return e.o.n0(a);
    }
}
