package e;

import java.util.Comparator;
import java.util.List;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt (real Kotlin names) under the name e.CollectionsKt. */
public final class CollectionsKt {
    private CollectionsKt() {
    }

    public static <T> int count(Iterable<? extends T> c) {
        return q_2.C0(c);
    }

    /** joinToString$default reduced form; mask bits as in e.q_2.K0. */
    public static <T> String joinToString(Iterable<? extends T> c, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        return q_2.K0(c, separator, prefix, postfix, transform, mask);
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> c, Comparator<? super T> comparator) {
        return q_2.X0(c, comparator);
    }
}
