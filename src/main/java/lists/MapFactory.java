package lists;

import java.util.Map;

/** kotlin.collections.MapsKt.mapOf(vararg Pair) under the name lists.MapFactory; pairs are d.b_2. */
@SuppressWarnings("rawtypes")
public final class MapFactory {
    private MapFactory() {
    }

    public static <K, V> Map<K, V> mapOf(d.b_2... pairs) {
        return e.e0.q0(pairs);
    }
}
