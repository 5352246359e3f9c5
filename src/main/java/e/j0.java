package e;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;

/** kotlin.collections.SetsKt under its shortened name. */
public final class j0 {
    private j0() {
    }

    /** plus(elements): a new LinkedHashSet with the set's elements, then the given ones. */
    public static <T> LinkedHashSet<T> m0(Set<? extends T> set, Iterable<? extends T> elements) {
        int capacity = elements instanceof Collection ? set.size() + ((Collection<?>) elements).size() : set.size() * 2;
        LinkedHashSet<T> result = new LinkedHashSet<>(MapsKt.mapCapacity(capacity));
        result.addAll(set);
        CollectionsKt.addAll(result, elements);
        return result;
    }

    /** setOf(vararg): a read-only set in argument order. */
    @SafeVarargs
    public static <T> Set<T> n0(T... a) {
        return SetsKt.setOf(a);
    }
}
