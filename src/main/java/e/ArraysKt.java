package e;

/** kotlin.collections.ArraysKt (getOrNull) under the name e.ArraysKt. */
public final class ArraysKt {
    private ArraysKt() {
    }

    public static Byte getOrNull(byte[] a, int index) {
        return kotlin.collections.ArraysKt.getOrNull(a, index);
    }
}
