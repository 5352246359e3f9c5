package e;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;

/** kotlin.collections.CollectionsKt (__CollectionsKt / __CollectionsJVMKt part) under its shortened name. */
public final class r_2 {
    private r_2() {
    }

    /** indices of a Collection: the range 0..size-1. */
    public static t.b_2 m0(Collection<?> c) {
        return new t.d_2(0, c.size() - 1, 1);
    }

    /** lastIndex of a List: size-1. */
    public static int n0(List<?> list) {
        return list.size() - 1;
    }

    /** listOf(vararg). */
    @SafeVarargs
    public static <T> List<T> o0(T... a) {
        return CollectionsKt.listOf(a);
    }

    /** filterNotNull(array): the elements that are not null, in order. */
    @SafeVarargs
    public static <T> ArrayList<T> p0(T... a) {
        ArrayList<T> out = new ArrayList<>();
        for (T t : a) {
            if (t != null) out.add(t);
        }
        return out;
    }

    /** listOfNotNull(element): a one-element list, or an empty one for null. */
    public static <T> List<T> q0(T element) {
        return CollectionsKt.listOfNotNull(element);
    }

    /** arrayListOf(vararg). */
    @SafeVarargs
    public static <T> ArrayList<T> r0(T... a) {
        return CollectionsKt.arrayListOf(a);
    }

    /** throwCountOverflow(): throws ArithmeticException("Count overflow has happened."). */
    public static void t0() {
        CollectionsKt.throwCountOverflow();
    }

    /** throwIndexOverflow(): throws ArithmeticException("Index overflow has happened."). */
    public static void u0() {
        CollectionsKt.throwIndexOverflow();
    }
}
