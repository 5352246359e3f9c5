package e;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/** kotlin.collections.AbstractMap under its shortened name (base of read-only maps). */
public abstract class j_2<K, V> extends AbstractMap<K, V> {
    protected j_2() {
    }

    /** The subclasses answer lookups themselves and expose no entries. */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return Collections.emptySet();
    }
}
