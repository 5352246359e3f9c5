package e;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** kotlin.collections.MapsKt (plus, toMap) under the name e.MapsKt; pairs are d.b_2. */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class MapsKt {
    private MapsKt() {
    }

    /** plus(pair): a new LinkedHashMap copy with the pair put; an empty map gives a one-entry map. */
    public static <K, V> Map<K, V> plus(Map<? extends K, ? extends V> map, d.b_2 pair) {
        if (map.isEmpty()) {
            return Collections.singletonMap((K) pair.a, (V) pair.b);
        }
        LinkedHashMap<K, V> result = new LinkedHashMap<>(map);
        result.put((K) pair.a, (V) pair.b);
        return result;
    }

    /** toMap() of pairs: empty map, one-entry map, or a LinkedHashMap in iteration order. */
    public static <K, V> Map<K, V> toMap(Iterable<? extends d.b_2> pairs) {
        if (pairs instanceof Collection) {
            Collection<? extends d.b_2> collection = (Collection<? extends d.b_2>) pairs;
            if (collection.isEmpty()) {
                return kotlin.collections.MapsKt.emptyMap();
            }
            if (collection.size() == 1) {
                d.b_2 pair = collection.iterator().next();
                return Collections.singletonMap((K) pair.a, (V) pair.b);
            }
            LinkedHashMap<K, V> result = new LinkedHashMap<>(kotlin.collections.MapsKt.mapCapacity(collection.size()));
            for (d.b_2 pair : collection) {
                result.put((K) pair.a, (V) pair.b);
            }
            return result;
        }
        LinkedHashMap<K, V> result = new LinkedHashMap<>();
        for (Iterator<? extends d.b_2> it = pairs.iterator(); it.hasNext(); ) {
            d.b_2 pair = it.next();
            result.put((K) pair.a, (V) pair.b);
        }
        return result.size() == 0 ? kotlin.collections.MapsKt.emptyMap()
                : result.size() == 1 ? kotlin.collections.MapsKt.toSingletonMap(result) : result;
    }
}
