package collections;

import java.util.List;

/** kotlin.collections.ArraysKt (asList, copyOfRange) under the name collections.ArrayListsKt. */
public final class ArrayListsKt {
    private ArrayListsKt() {
    }

    public static <T> List<T> asList(T[] a) {
        return e.o.n0(a);
    }

    /** copyOfRange(from, to), arguments in the order (from, to, array). */
    public static byte[] copyOfRange(int from, int to, byte[] a) {
        return e.o.r0(from, to, a);
    }
}
