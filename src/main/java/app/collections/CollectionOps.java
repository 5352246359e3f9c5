package app.collections;

import java.util.List;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt (plus, joinToString) under the name app.collections.CollectionOps. */
public final class CollectionOps {
    private CollectionOps() {
    }

    /** plus(elements). */
    public static <T> List<T> concat(Iterable<? extends T> c, Iterable<? extends T> elements) {
        return e.q_2.S0(c, elements);
    }

    /** joinToString$default reduced form; mask bits as in e.q_2.K0. */
    public static <T> String joinWithComma(Iterable<? extends T> c, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        return e.q_2.K0(c, separator, prefix, postfix, transform, mask);
    }
}
