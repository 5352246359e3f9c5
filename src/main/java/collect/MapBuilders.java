package collect;

import java.util.LinkedHashMap;

/** kotlin.collections.MapsKt.linkedMapOf(vararg Pair) under the name collect.MapBuilders; pairs are d.b_2. */
@SuppressWarnings("rawtypes")
public final class MapBuilders {
    private MapBuilders() {
    }

    public static <K, V> LinkedHashMap<K, V> linkedMapOf(d.b_2... pairs) {
        return e.e0.n0(pairs);
    }
}
