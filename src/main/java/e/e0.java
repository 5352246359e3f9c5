package e;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.collections.MapsKt;

/** kotlin.collections.MapsKt under its shortened name; pairs are d.b_2 (first/second = a/b). */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class e0 {
    private e0() {
    }

    /** getValue(key): the value, or NoSuchElementException when the key is missing. */
    public static <K, V> V m0(Map<K, ? extends V> map, K key) {
        return MapsKt.getValue(map, key);
    }

    /** linkedMapOf(vararg pairs). */
    public static <K, V> LinkedHashMap<K, V> n0(d.b_2... pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>(MapsKt.mapCapacity(pairs.length));
        for (d.b_2 pair : pairs) {
            map.put((K) pair.a, (V) pair.b);
        }
        return map;
    }

    /** mapCapacity(expectedSize). */
    public static int o0(int expectedSize) {
        return MapsKt.mapCapacity(expectedSize);
    }

    /** mapOf(pair): a one-entry map. */
    public static <K, V> Map<K, V> p0(d.b_2 pair) {
        return Collections.singletonMap((K) pair.a, (V) pair.b);
    }

    /** mapOf(vararg pairs): a LinkedHashMap in argument order, or the empty map. */
    public static <K, V> Map<K, V> q0(d.b_2... pairs) {
        if (pairs.length == 0) {
            return MapsKt.emptyMap();
        }
        return n0(pairs);
    }

    /** toSingletonMap(): an immutable copy of a one-entry map. */
    public static <K, V> Map<K, V> v0(Map<? extends K, ? extends V> map) {
        return MapsKt.toSingletonMap(map);
    }
}
