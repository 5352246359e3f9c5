package collections;

import java.util.List;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function1;

/** kotlin.collections.ArraysKt / CollectionsKt array helpers under the name collections.ArrayLists. */
public final class ArrayLists {
    private ArrayLists() {
    }

    @SafeVarargs
    public static <T> List<T> asList(T... a) {
        return e.o.n0(a);
    }

    /** getOrNull(index) of a ByteArray. */
    public static Byte byteAtOrNull(byte[] a, int index) {
        return e.o.x0(a, index);
    }

    /** src.copyInto(dest, destinationOffset = destOffset, startIndex = 0, endIndex). */
    public static byte[] copyInto(int destOffset, int endIndex, byte[] src, byte[] dest) {
        return ArraysKt.copyInto(src, dest, destOffset, 0, endIndex);
    }

    /** copyOfRange(from, to), arguments in the order (from, to, array). */
    public static byte[] copyOfRange(int from, int to, byte[] a) {
        return e.o.r0(from, to, a);
    }

    /** copyOfRange(from, to), arguments in the order (from, to, array). */
    public static byte[] copyRange(int from, int to, byte[] a) {
        return e.o.r0(from, to, a);
    }

    @SafeVarargs
    public static <T> List<T> fromArray(T... a) {
        return e.o.n0(a);
    }

    public static Byte getOrNull(byte[] a, int index) {
        return e.o.x0(a, index);
    }

    /** joinToString(separator, transform) of a ByteArray. */
    public static String joinBytes(byte[] a, CharSequence separator, Function1<? super Byte, ?> transform) {
        return e.o.A0(a, separator, transform);
    }

    /** joinToString(separator, transform) of a ByteArray. */
    public static String joinMapped(byte[] a, CharSequence separator, Function1<? super Byte, ?> transform) {
        return e.o.A0(a, separator, transform);
    }

    /** joinToString(separator, transform) of a ByteArray. */
    public static String joinToString(byte[] a, CharSequence separator, Function1<? super Byte, ?> transform) {
        return e.o.A0(a, separator, transform);
    }

    @SafeVarargs
    public static <T> List<T> listOf(T... a) {
        return e.r_2.o0(a);
    }

    @SafeVarargs
    public static <T> List<T> of(T... a) {
        return e.r_2.o0(a);
    }

    /** copyOfRange(from, to), arguments in the order (from, to, array). */
    public static byte[] sliceBytes(int from, int to, byte[] a) {
        return e.o.r0(from, to, a);
    }

    /** toList() of an Array. */
    public static <T> List<T> toList(T[] a) {
        return e.o.J0(a);
    }
}
