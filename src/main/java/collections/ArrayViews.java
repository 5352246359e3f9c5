/*
 * Forwards the varargs array to e.o.n0 and returns that List; the class holds no state.
 */
package collections;

import java.util.List;

/** kotlin.collections.ArraysKt.asList under the name collections.ArrayViews. */
public final class ArrayViews {
    private ArrayViews() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... a) {
        return e.o.n0(a);
    }
}
