package collections;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** kotlin.collections.AbstractMutableMap under the name collections.MutableMapBase. */
public abstract class MutableMapBase<K, V> extends AbstractMap<K, V> {
    protected MutableMapBase() {
    }

    /** The subclasses answer lookups and updates themselves and expose no entries. */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return Collections.emptySet();
    }
}
