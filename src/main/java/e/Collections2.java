/*
 * Static forwarding helpers for lists and iterables that hold no state. Every call passes straight
 * to e.q_2, except takeLast, which calls kotlin.collections.CollectionsKt directly. The private
 * constructor keeps the class from being instantiated.
 */
package e;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt (project-named members) under the name e.Collections2. */
public final class Collections2 {
    private Collections2() {
    }

    public static <T> ArrayList<List<T>> chunked(Iterable<? extends T> c, int size) {
        // q_2.A0 copies the chunked result into a new ArrayList, which is what callers receive.
        return q_2.A0(c, size);
    }

    public static <T> List<T> distinct(Iterable<? extends T> c) {
        return q_2.D0(c);
    }

    public static <T> List<T> drop(Iterable<? extends T> c, int n) {
        return q_2.E0(c, n);
    }

    /** joinToString$default reduced form; mask bits as in e.q_2.K0. */
    public static <T> String joinToString(Iterable<? extends T> c, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        // Each set bit in mask replaces the matching argument with its default. For example, mask
        // 5 (bits 1 and 4) joins with ", " and an empty postfix, whatever separator and postfix
        // were passed.
        return q_2.K0(c, separator, prefix, postfix, transform, mask);
    }

    public static <T> T singleOrNull(List<? extends T> list) {
        return q_2.V0(list);
    }

    public static <T> List<T> takeLast(List<? extends T> list, int n) {
        return CollectionsKt.takeLast(list, n);
    }

    public static double[] toDoubleArray(Collection<Double> c) {
        return q_2.a1(c);
    }

    public static <T> List<T> toList(Iterable<? extends T> c) {
        return q_2.c1(c);
    }
}
