/*
 * Static forwarders to Kotlin's ArraysKt for end elements: first and last throw
 * NoSuchElementException on an empty array, while lastOrNull returns null.
 */
package e;

import kotlin.collections.ArraysKt;

/** kotlin.collections.ArraysKt (first/last/lastOrNull) under the name e.ArrayUtils. */
public final class ArrayUtils {
    private ArrayUtils() {
    }

    public static long first(long[] a) {
        return ArraysKt.first(a);
    }

    public static long last(long[] a) {
        return ArraysKt.last(a);
    }

    public static double last(double[] a) {
        return ArraysKt.last(a);
    }

    public static Long lastOrNull(long[] a) {
        return ArraysKt.lastOrNull(a);
    }
}
