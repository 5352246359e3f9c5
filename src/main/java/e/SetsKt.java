package e;

import java.util.Set;

/** kotlin.collections.SetsKt (setOf) under the name e.SetsKt. */
public final class SetsKt {
    private SetsKt() {
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... a) {
        return j0.n0(a);
    }
}
