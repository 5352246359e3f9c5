package collect;

import java.util.Set;

/** kotlin.collections.SetsKt.setOf(vararg) under the name collect.SetOps. */
public final class SetOps {
    private SetOps() {
    }

    @SafeVarargs
    public static <T> Set<T> setOf(T... a) {
        return e.j0.n0(a);
    }
}
