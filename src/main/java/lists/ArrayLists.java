package lists;

import java.util.List;

/** kotlin.collections.ArraysKt / CollectionsKt helpers under the name lists.ArrayLists. */
public final class ArrayLists {
    private ArrayLists() {
    }

    /** copyOfRange(from, to), arguments in the order (from, to, array). */
    public static byte[] copyOfRange(int from, int to, byte[] a) {
        return e.o.r0(from, to, a);
    }

    public static Byte getOrNull(byte[] a, int index) {
        return e.o.x0(a, index);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... a) {
        return e.r_2.o0(a);
    }
}
