package app.collections;

import java.util.List;

/** kotlin.collections.ArraysKt.toList under the name app.collections.ArrayOps. */
public final class ArrayOps {
    private ArrayOps() {
    }

    public static <T> List<T> toList(T[] a) {
        return e.o.J0(a);
    }
}
