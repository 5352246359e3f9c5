package collections;

import java.util.Set;

/** kotlin.collections.SetsKt.setOf(vararg) under the name collections.Sets. */
public final class Sets {
    private Sets() {
    }

    @SafeVarargs
    public static <T> Set<T> of(T... a) {
        return e.j0.n0(a);
    }
}
