/*
 * Five static forwarders to e.r_2 and e.o, each passing its arguments unchanged; none keeps state.
 */
package collections;

import java.util.ArrayList;
import java.util.List;

/** Mixed kotlin.collections helpers (CollectionsKt/ArraysKt) under the name collections.Exceptions. */
public final class Exceptions {
    private Exceptions() {
    }

    @SafeVarargs
    public static <T> ArrayList<T> arrayListOf(T... a) {
        return e.r_2.r0(a);
    }

    @SafeVarargs
    public static <T> List<T> asList(T... a) {
        return e.o.n0(a);
    }

    /** throwIndexOverflow(). */
    public static void indexOverflow() {
        e.r_2.u0();
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... a) {
        return e.r_2.o0(a);
    }

    /** toList() of an Array. */
    public static <T> List<T> toList(T[] a) {
        // Goes through e.o.J0, while asList on an array goes through e.o.n0.
        return e.o.J0(a);
    }
}
