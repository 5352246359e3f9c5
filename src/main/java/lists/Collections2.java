/*
 * Static-only generic forwarders: getOrNull, take and toList each pass their arguments unchanged
 * to a method of e.q_2 and return its result.
 */
package lists;

import java.util.List;

/** kotlin.collections.CollectionsKt (getOrNull, take, toList) under the name lists.Collections2. */
public final class Collections2 {
    private Collections2() {
    }

    public static <T> T getOrNull(List<? extends T> list, int index) {
        return e.q_2.I0(list, index);
    }

    public static <T> List<T> take(Iterable<? extends T> c, int n) {
        return e.q_2.Y0(c, n);
    }

    public static <T> List<T> toList(Iterable<? extends T> c) {
        return e.q_2.c1(c);
    }
}
