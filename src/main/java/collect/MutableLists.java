/*
 * Passes the varargs array to e.r_2.r0 and returns the ArrayList it gives; nothing is kept.
 */
package collect;

import java.util.ArrayList;

/** kotlin.collections.CollectionsKt.arrayListOf(vararg) under the name collect.MutableLists. */
public final class MutableLists {
    private MutableLists() {
    }

    @SafeVarargs
    public static <T> ArrayList<T> arrayListOf(T... a) {
        return e.r_2.r0(a);
    }
}
