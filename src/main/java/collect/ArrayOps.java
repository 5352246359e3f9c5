/*
 * One forwarder: the varargs array goes to e.r_2.o0 and that call's list is returned as is.
 */
package collect;

import java.util.List;

/** kotlin.collections.CollectionsKt.listOf(vararg) under the name collect.ArrayOps. */
public final class ArrayOps {
    private ArrayOps() {
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... a) {
        return e.r_2.o0(a);
    }
}
