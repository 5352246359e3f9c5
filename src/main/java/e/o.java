package e;

import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.ArraysKt under its shortened name. */
public final class o {
    private o() {
    }

    /** joinToString(separator, transform) of a ByteArray (prefix/postfix "", no limit). */
    @SuppressWarnings("unchecked")
    public static String A0(byte[] a, CharSequence separator, Function1<? super Byte, ?> transform) {
        return ArraysKt.joinToString(a, separator, "", "", -1, "...",
                (Function1<? super Byte, ? extends CharSequence>) transform);
    }

    /** last() of a LongArray. */
    public static long C0(long[] a) {
        return ArraysKt.last(a);
    }

    /** lastOrNull() of a LongArray. */
    public static Long D0(long[] a) {
        return ArraysKt.lastOrNull(a);
    }

    /** maxOrNull() of a DoubleArray. */
    public static Double E0(double[] a) {
        return ArraysKt.maxOrNull(a);
    }

    /** plus(ByteArray): concatenation. */
    public static byte[] F0(byte[] a, byte[] b) {
        return ArraysKt.plus(a, b);
    }

    /** plus(IntArray): concatenation. */
    public static int[] G0(int[] a, int[] b) {
        return ArraysKt.plus(a, b);
    }

    /** take(n) of a ByteArray. */
    public static List<Byte> H0(byte[] a, int n) {
        return ArraysKt.take(a, n);
    }

    /** toList() of a DoubleArray. */
    public static List<Double> I0(double[] a) {
        return ArraysKt.toList(a);
    }

    /** toList() of an Array. */
    public static <T> List<T> J0(T[] a) {
        return ArraysKt.toList(a);
    }

    /** asList() of a DoubleArray. */
    public static List<Double> m0(double[] a) {
        return ArraysKt.asList(a);
    }

    /** asList() of an Array (listOf(vararg)). */
    @SafeVarargs
    public static <T> List<T> n0(T... a) {
        return ArraysKt.asList(a);
    }

    /** copyOfRange(from, to) of a ByteArray, arguments in the order (from, to, array). */
    public static byte[] r0(int from, int to, byte[] a) {
        return ArraysKt.copyOfRange(a, from, to);
    }

    /** indices of a DoubleArray: the range 0..size-1. */
    public static t.b_2 v0(double[] a) {
        return new t.d_2(0, a.length - 1, 1);
    }

    /** getOrNull(index) of a ByteArray. */
    public static Byte x0(byte[] a, int index) {
        return ArraysKt.getOrNull(a, index);
    }

    /** indexOf(element) of an Array (-1 if absent). */
    public static <T> int z0(T[] a, T element) {
        return ArraysKt.indexOf(a, element);
    }
}
