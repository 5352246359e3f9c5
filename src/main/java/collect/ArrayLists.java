/*
 * Forwards a varargs array to e.r_2.o0 and returns that call's result unchanged; it holds no
 * state.
 */
package collect;

import java.util.List;

/** kotlin.collections.CollectionsKt.listOf(vararg) under the name collect.ArrayLists. */
public final class ArrayLists {
    private ArrayLists() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... a) {
        return e.r_2.o0(a);
    }
}
