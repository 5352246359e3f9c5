package e;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.CollectionsKt (___CollectionsKt) under its shortened name. */
public final class q_2 {
    private q_2() {
    }

    /** chunked(size): the list of consecutive sub-lists of at most size elements. */
    public static <T> ArrayList<List<T>> A0(Iterable<? extends T> c, int size) {
        return new ArrayList<>(CollectionsKt.chunked(c, size));
    }

    /** contains(element). */
    public static <T> boolean B0(Iterable<? extends T> c, T element) {
        return CollectionsKt.contains(c, element);
    }

    /** count(). */
    public static <T> int C0(Iterable<? extends T> c) {
        return CollectionsKt.count(c);
    }

    /** distinct(). */
    public static <T> List<T> D0(Iterable<? extends T> c) {
        return CollectionsKt.distinct(c);
    }

    /** drop(n). */
    public static <T> List<T> E0(Iterable<? extends T> c, int n) {
        return CollectionsKt.drop(c, n);
    }

    /** first() of an Iterable. */
    public static <T> T F0(Iterable<? extends T> c) {
        return CollectionsKt.first(c);
    }

    /** first() of a List. */
    public static <T> T G0(List<? extends T> list) {
        return CollectionsKt.first(list);
    }

    /** firstOrNull() of a List. */
    public static <T> T H0(List<? extends T> list) {
        return CollectionsKt.firstOrNull(list);
    }

    /** getOrNull(index). */
    public static <T> T I0(List<? extends T> list, int index) {
        return CollectionsKt.getOrNull(list, index);
    }

    /**
     * joinToString$default reduced to (iterable, separator, prefix, postfix, transform, mask): mask bit 1 makes the
     * separator ", ", 2 the prefix "", 4 the postfix "", 32 the transform null; limit -1 and truncated "...".
     */
    @SuppressWarnings("unchecked")
    public static <T> String K0(Iterable<? extends T> c, CharSequence separator, CharSequence prefix,
            CharSequence postfix, Function1<? super T, ?> transform, int mask) {
        if ((mask & 1) != 0) {
            separator = ", ";
        }
        if ((mask & 2) != 0) {
            prefix = "";
        }
        if ((mask & 4) != 0) {
            postfix = "";
        }
        if ((mask & 32) != 0) {
            transform = null;
        }
        return CollectionsKt.joinToString(c, separator, prefix, postfix, -1, "...",
                (Function1<? super T, ? extends CharSequence>) transform);
    }

    /** last() of a List. */
    public static <T> T L0(List<? extends T> list) {
        return CollectionsKt.last(list);
    }

    /** lastOrNull() of a List. */
    public static <T> T M0(List<? extends T> list) {
        return CollectionsKt.lastOrNull(list);
    }

    /** maxOrNull() of comparable elements. */
    public static <T extends Comparable<? super T>> T N0(Iterable<? extends T> c) {
        Iterator<? extends T> it = c.iterator();
        if (!it.hasNext()) {
            return null;
        }
        T max = it.next();
        while (it.hasNext()) {
            T e = it.next();
            if (max.compareTo(e) < 0) {
                max = e;
            }
        }
        return max;
    }

    /** maxOrNull() of Doubles (NaN wins, as in Kotlin's maxOf). */
    public static Double O0(Iterable<Double> c) {
        Iterator<Double> it = c.iterator();
        if (!it.hasNext()) {
            return null;
        }
        double max = it.next();
        while (it.hasNext()) {
            max = Math.max(max, it.next());
        }
        return max;
    }

    /** max() of Doubles: throws NoSuchElementException when empty. */
    public static double P0(Iterable<Double> c) {
        Iterator<Double> it = c.iterator();
        if (!it.hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        double max = it.next();
        while (it.hasNext()) {
            max = Math.max(max, it.next());
        }
        return max;
    }

    /** minOrNull() of Doubles (NaN wins, as in Kotlin's minOf). */
    public static Double Q0(Iterable<Double> c) {
        Iterator<Double> it = c.iterator();
        if (!it.hasNext()) {
            return null;
        }
        double min = it.next();
        while (it.hasNext()) {
            min = Math.min(min, it.next());
        }
        return min;
    }

    /** min() of Doubles: throws NoSuchElementException when empty. */
    public static double R0(Iterable<Double> c) {
        Iterator<Double> it = c.iterator();
        if (!it.hasNext()) {
            throw new java.util.NoSuchElementException();
        }
        double min = it.next();
        while (it.hasNext()) {
            min = Math.min(min, it.next());
        }
        return min;
    }

    /** plus(elements): a new list with the elements of both. */
    public static <T> ArrayList<T> S0(Iterable<? extends T> c, Iterable<? extends T> elements) {
        ArrayList<T> result;
        if (c instanceof Collection) {
            Collection<? extends T> collection = (Collection<? extends T>) c;
            if (elements instanceof Collection) {
                result = new ArrayList<>(collection.size() + ((Collection<?>) elements).size());
                result.addAll(collection);
            } else {
                result = new ArrayList<>(collection);
            }
        } else {
            result = new ArrayList<>();
            CollectionsKt.addAll(result, c);
        }
        CollectionsKt.addAll(result, elements);
        return result;
    }

    /** plus(element): a new list with the element appended. */
    public static <T> ArrayList<T> T0(Iterable<? extends T> c, T element) {
        ArrayList<T> result;
        if (c instanceof Collection) {
            Collection<? extends T> collection = (Collection<? extends T>) c;
            result = new ArrayList<>(collection.size() + 1);
            result.addAll(collection);
        } else {
            result = new ArrayList<>();
            CollectionsKt.addAll(result, c);
        }
        result.add(element);
        return result;
    }

    /** reversed(). */
    public static <T> List<T> U0(Iterable<? extends T> c) {
        return CollectionsKt.reversed(c);
    }

    /** singleOrNull() of a List. */
    public static <T> T V0(List<? extends T> list) {
        return CollectionsKt.singleOrNull(list);
    }

    /** sorted() in natural order. */
    public static <T extends Comparable<? super T>> List<T> W0(Iterable<? extends T> c) {
        return CollectionsKt.sorted(c);
    }

    /** sortedWith(comparator). */
    public static <T> List<T> X0(Iterable<? extends T> c, Comparator<? super T> comparator) {
        return CollectionsKt.sortedWith(c, comparator);
    }

    /** take(n). */
    public static <T> List<T> Y0(Iterable<? extends T> c, int n) {
        return CollectionsKt.take(c, n);
    }

    /** toDoubleArray(). */
    public static double[] a1(Collection<Double> c) {
        return CollectionsKt.toDoubleArray(c);
    }

    /** toIntArray(). */
    public static int[] b1(Collection<Integer> c) {
        return CollectionsKt.toIntArray(c);
    }

    /** toList(). */
    public static <T> List<T> c1(Iterable<? extends T> c) {
        return CollectionsKt.toList(c);
    }

    /** toLongArray(). */
    public static long[] d1(Collection<Long> c) {
        return CollectionsKt.toLongArray(c);
    }

    /** toMutableList(): a new ArrayList with the elements. */
    public static <T> ArrayList<T> e1(Iterable<? extends T> c) {
        if (c instanceof Collection) {
            return new ArrayList<>((Collection<? extends T>) c);
        }
        ArrayList<T> result = new ArrayList<>();
        CollectionsKt.addAll(result, c);
        return result;
    }

    /** toSet(): a read-only set in iteration order. */
    public static <T> Set<T> g1(Iterable<? extends T> c) {
        return CollectionsKt.toSet(c);
    }

    /** zip(other): pairs (d.b_2) of elements at the same position, as long as the shorter one. */
    public static <T, R> List<d.b_2<T, R>> h1(Iterable<? extends T> c, Iterable<? extends R> other) {
        Iterator<? extends T> first = c.iterator();
        Iterator<? extends R> second = other.iterator();
        ArrayList<d.b_2<T, R>> list = new ArrayList<>(Math.min(CollectionsKt.collectionSizeOrDefault(c, 10),
                CollectionsKt.collectionSizeOrDefault(other, 10)));
        while (first.hasNext() && second.hasNext()) {
            list.add(new d.b_2<>(first.next(), second.next()));
        }
        return list;
    }
}
