package collect;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** kotlin.collections.CollectionsKt (project-named members) under the name collect.ListOps. */
public final class ListOps {
    private ListOps() {
    }

    public static <T> int count(Iterable<? extends T> c) {
        return e.q_2.C0(c);
    }

    public static <T> List<T> distinct(Iterable<? extends T> c) {
        return e.q_2.D0(c);
    }

    /**
     * The optional upper value: maxOrNull() of a collection of numbers, the value itself for a single number,
     * null for null or anything else.
     */
    public static Double fallbackValue(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        if (!(value instanceof Iterable)) {
            return null;
        }
        Iterator<?> it = ((Iterable<?>) value).iterator();
        if (!it.hasNext()) {
            return null;
        }
        double max = ((Number) it.next()).doubleValue();
        while (it.hasNext()) {
            max = Math.max(max, ((Number) it.next()).doubleValue());
        }
        return max;
    }

    /** plus(elements). */
    public static <T> ArrayList<T> plus(Iterable<? extends T> c, Iterable<? extends T> elements) {
        return e.q_2.S0(c, elements);
    }
}
