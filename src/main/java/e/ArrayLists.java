/*
 * Static holder whose listOf passes its varargs array to r_2.o0 and returns that result.
 */
package e;

import java.util.List;

/** kotlin.collections.CollectionsKt.listOf(vararg) under the name e.ArrayLists. */
public final class ArrayLists {
    private ArrayLists() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... a) {
        return r_2.o0(a);
    }
}
