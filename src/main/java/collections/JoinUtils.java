package collections;

import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt.joinToString$default (reduced form) under the name collections.JoinUtils. */
public final class JoinUtils {
    private JoinUtils() {
    }

    /** Mask bits as in e.q_2.K0. */
    public static <T> String joinToString(Iterable<? extends T> c, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        return e.q_2.K0(c, separator, prefix, postfix, transform, mask);
    }
}
