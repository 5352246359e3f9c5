/*
 * Entry-set view over a FloatValueMap: iteration walks the map through SparseIterator, size comes
 * from the map, and add writes through with putValue. contains and remove use AbstractSet's
 * iterator-based versions, after rejecting objects that aren't Map.Entry and r.a_2 objects that
 * aren't FloatMapEntry.
 */
package com.zalrelia.core;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class MapEntrySet extends AbstractSet implements Set, r.b_2 {
    public final FloatValueMap map;

    public MapEntrySet(FloatValueMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object obj) {
        // The cast throws ClassCastException for a non-entry. The key must be a String and the
        // value any Number, stored as a double, and add reports true even when the key already
        // existed.
        Map.Entry entry = (Map.Entry) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "element");
        String key = (String) entry.getKey();
        double value = ((Number) entry.getValue()).doubleValue();
        this.map.putValue(key, value);
        return true;
    }

    @Override
    public final boolean contains(Object obj) {
        if (!(obj instanceof Map.Entry) || ((obj instanceof r.a_2) && !(obj instanceof FloatMapEntry))) {
            return false;
        }
        return super.contains((Map.Entry) obj);
    }

    @Override
    public final Iterator iterator() {
        return new SparseIterator(this.map);
    }

    @Override
    public final boolean remove(Object obj) {
        if (!(obj instanceof Map.Entry) || ((obj instanceof r.a_2) && !(obj instanceof FloatMapEntry))) {
            return false;
        }
        return super.remove((Map.Entry) obj);
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
