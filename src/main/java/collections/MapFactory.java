/*
 * Static forwarders for maps; four go to e.e0 members and toMap goes to e.MapsKt, each passing
 * arguments unchanged and holding no state.
 */
package collections;

import java.util.Map;

/** kotlin.collections.MapsKt (project-named members) under the name collections.MapFactory; pairs are d.b_2. */
@SuppressWarnings("rawtypes")
public final class MapFactory {
    private MapFactory() {
    }

    public static <K, V> V getValue(Map<K, ? extends V> map, K key) {
        return e.e0.m0(map, key);
    }

    public static int mapCapacity(int expectedSize) {
        return e.e0.o0(expectedSize);
    }

    public static <K, V> Map<K, V> mapOf(d.b_2... pairs) {
        return e.e0.q0(pairs);
    }

    /** toSingletonMap(). */
    public static <K, V> Map<K, V> singleEntryMap(Map<? extends K, ? extends V> map) {
        return e.e0.v0(map);
    }

    public static <K, V> Map<K, V> toMap(Iterable<? extends d.b_2> pairs) {
        // The pairs must be d.b_2 instances, such as base.Pair or base.SettingSpec, both of which
        // extend d.b_2.
        return e.MapsKt.toMap(pairs);
    }
}
