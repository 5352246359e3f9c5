/*
 * Forwards its varargs array to e.j0.n0 and returns that Set; the class keeps no state.
 */
package collections;

import java.util.Set;

/** kotlin.collections.SetsKt.setOf(vararg) under the name collections.SetHelpers. */
public final class SetHelpers {
    private SetHelpers() {
    }

    @SafeVarargs
    public static <T> Set<T> fromArray(T... a) {
        return e.j0.n0(a);
    }
}
