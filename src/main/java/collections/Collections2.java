/*
 * Stateless static forwarders over Iterables and Lists: each method passes its arguments unchanged
 * to one e.q_2 method, or to kotlin's CollectionsKt for toHashSet, or to List.get for getAt.
 * Several names share one target: cartesian, concatLists and plus all call S0; the four join
 * methods all call K0; sorted and sortedValues call W0; take and subListFrom call Y0.
 */
package collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt (project-named members) under the name collections.Collections2. */
public final class Collections2 {
    private Collections2() {
    }

    /** plus(elements): the concatenation of the two lists (not a cartesian product). */
    public static <T> ArrayList<T> cartesian(Iterable<? extends T> c, Iterable<? extends T> elements) {
        return e.q_2.S0(c, elements);
    }

    /** plus(elements). */
    public static <T> List<T> concatLists(Iterable<? extends T> c, Iterable<? extends T> elements) {
        // Same S0 call as cartesian and plus; only the declared return type differs, List here and
        // ArrayList in cartesian.
        return e.q_2.S0(c, elements);
    }

    public static <T> List<T> distinct(Iterable<? extends T> c) {
        return e.q_2.D0(c);
    }

    /** firstOrNull(). */
    public static <T> T elementOrNull(List<? extends T> list) {
        return e.q_2.H0(list);
    }

    public static <T> T first(List<? extends T> list) {
        return e.q_2.G0(list);
    }

    /** elementAt(index). */
    public static <T> T getAt(List<? extends T> list, int index) {
        // Reads the list directly, so an index outside 0 to size - 1 throws
        // IndexOutOfBoundsException instead of producing null.
        return list.get(index);
    }

    public static <T> T getOrNull(List<? extends T> list, int index) {
        return e.q_2.I0(list, index);
    }

    /** joinToString$default reduced form; mask bits as in e.q_2.K0. */
    public static <T> String join(Iterable<? extends T> c, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        // mask is passed through untouched, so which of separator, prefix, postfix and transform
        // take effect is decided inside K0.
        return e.q_2.K0(c, separator, prefix, postfix, transform, mask);
    }

    /** joinToString$default reduced form; mask bits as in e.q_2.K0. */
    public static <T> String joinList(Iterable<? extends T> c, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        return e.q_2.K0(c, separator, prefix, postfix, transform, mask);
    }

    /** joinToString$default reduced form; mask bits as in e.q_2.K0. */
    public static <T> String joinToString$default(Iterable<? extends T> c, CharSequence separator,
            CharSequence prefix, CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        // Same call as join, joinList and joinToString; the $default name is just another entry
        // point.
        return e.q_2.K0(c, separator, prefix, postfix, transform, mask);
    }

    /** joinToString$default reduced form; mask bits as in e.q_2.K0. */
    public static <T> String joinToString(Iterable<? extends T> c, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        return e.q_2.K0(c, separator, prefix, postfix, transform, mask);
    }

    public static <T> T last(List<? extends T> list) {
        return e.q_2.L0(list);
    }

    public static <T> List<T> plus(Iterable<? extends T> c, Iterable<? extends T> elements) {
        return e.q_2.S0(c, elements);
    }

    /** plus(element). */
    public static <T> List<T> plusElement(Iterable<? extends T> c, T element) {
        // Adds one element, where plus takes a whole Iterable; both go through e.q_2, T0 here and
        // S0 there.
        return e.q_2.T0(c, element);
    }

    public static <T extends Comparable<? super T>> List<T> sorted(Iterable<? extends T> c) {
        return e.q_2.W0(c);
    }

    /** sorted(). */
    public static <T extends Comparable<? super T>> List<T> sortedValues(Iterable<? extends T> c) {
        return e.q_2.W0(c);
    }

    public static <T> List<T> sortedWith(Iterable<? extends T> c, Comparator<? super T> comparator) {
        // The comparator is passed unchanged to X0, which applies the ordering.
        return e.q_2.X0(c, comparator);
    }

    /** take(n). */
    public static <T> List<T> subListFrom(Iterable<? extends T> c, int n) {
        // n is handed to Y0 exactly as take does, so subListFrom(c, 3) and take(c, 3) return equal
        // lists.
        return e.q_2.Y0(c, n);
    }

    public static <T> List<T> take(Iterable<? extends T> c, int n) {
        return e.q_2.Y0(c, n);
    }

    public static double[] toDoubleArray(Collection<Double> c) {
        return e.q_2.a1(c);
    }

    public static <T> HashSet<T> toHashSet(Iterable<? extends T> c) {
        // The only method here that calls kotlin.collections.CollectionsKt directly instead of an
        // e.q_2 method.
        return CollectionsKt.toHashSet(c);
    }

    public static int[] toIntArray(Collection<Integer> c) {
        return e.q_2.b1(c);
    }

    public static <T> List<T> toList(Iterable<? extends T> c) {
        return e.q_2.c1(c);
    }

    public static <T> Set<T> toSet(Iterable<? extends T> c) {
        return e.q_2.g1(c);
    }
}
