/*
 * Five stateless static forwarders, each passing its arguments unchanged to one e.q_2 method and
 * returning its result; plus and plusAll differ only in taking one element or an Iterable of them.
 */
package collect;

import java.util.ArrayList;
import java.util.List;

/** kotlin.collections.CollectionsKt (project-named members) under the name collect.CollectionOps. */
public final class CollectionOps {
    private CollectionOps() {
    }

    public static <T> T getOrNull(List<? extends T> list, int index) {
        return e.q_2.I0(list, index);
    }

    /** plus(element). */
    public static <T> ArrayList<T> plus(Iterable<? extends T> c, T element) {
        return e.q_2.T0(c, element);
    }

    /** plus(elements). */
    public static <T> ArrayList<T> plusAll(Iterable<? extends T> c, Iterable<? extends T> elements) {
        return e.q_2.S0(c, elements);
    }

    /**
     * n goes to e.q_2.Y0 as given; no range check happens here.
     */
    public static <T> List<T> take(Iterable<? extends T> c, int n) {
        return e.q_2.Y0(c, n);
    }

    public static <T> List<T> toList(Iterable<? extends T> c) {
        return e.q_2.c1(c);
    }
}
