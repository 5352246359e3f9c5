/*
 * A LinkedHashMap used as a bounded map whose kind fixes both the value type and the size limit:
 * kind 0 holds TuneSummary values and at most 6 entries, and any other kind holds SettingSpec
 * values and at most 40. The lookup and removal overrides answer false, null or the default for
 * keys that are not String, or for values of the wrong type, without touching the map.
 */
package com.zalrelia.core;

import java.util.LinkedHashMap;
import java.util.Map;
import base.SettingSpec;
import kotlin.jvm.internal.Intrinsics;

/** Size-bounded map keyed by String whose value type depends on kind. */
public final class TypedLinkedMap extends LinkedHashMap {

    public TypedLinkedMap(int initialCapacity, float loadFactor, boolean accessOrder, int kind) {
        super(initialCapacity, loadFactor, accessOrder);
        this.kind = kind;
    }

    /**
     * LinkedHashMap calls this after each insertion, and returning true drops the eldest entry.
     * That is the least recently used entry when accessOrder is true and the first inserted
     * otherwise. The default kind throws on a null entry.
     */
    public boolean removeEldestEntry(Map.Entry e) {
        switch (kind) {
            case 0:
                return this.size() > 6;
            default:
                Intrinsics.checkNotNullParameter(e, "e");
                return this.size() > 40;
        }
    }

    public boolean containsKey(Object key) {
        switch (kind) {
            case 0:
                if (!(key instanceof String)) return false;
                return super.containsKey((String) key);
            default:
                if (!(key instanceof String)) return false;
                return super.containsKey((String) key);
        }
    }

    public boolean containsValue(Object value) {
        switch (kind) {
            case 0:
                if (!(value instanceof TuneSummary)) return false;
                return super.containsValue((TuneSummary) value);
            default:
                if (!(value instanceof SettingSpec)) return false;
                return super.containsValue((SettingSpec) value);
        }
    }

    /**
     * A stored value of the other kind's type makes the cast throw ClassCastException. A
     * non-String key returns null, the same as an absent key.
     */
    public java.lang.Object get(Object key) {
        switch (kind) {
            case 0:
                if (!(key instanceof String)) return null;
                return (TuneSummary) super.get((String) key);
            default:
                if (!(key instanceof String)) return null;
                return (SettingSpec) super.get((String) key);
        }
    }

    /**
     * defaultValue is cast as well, so with a String key a default of the wrong type throws
     * ClassCastException even when the key is present.
     */
    public java.lang.Object getOrDefault(Object key, Object defaultValue) {
        switch (kind) {
            case 0:
                if (!(key instanceof String)) return defaultValue;
                return (TuneSummary) super.getOrDefault((String) key, (TuneSummary) defaultValue);
            default:
                if (!(key instanceof String)) return defaultValue;
                return (SettingSpec) super.getOrDefault((String) key, (SettingSpec) defaultValue);
        }
    }

    public boolean remove(Object key, Object value) {
        switch (kind) {
            case 0:
                if (!(key instanceof String)) return false;
                if (!(value instanceof TuneSummary)) return false;
                return super.remove((String) key, (TuneSummary) value);
            default:
                if (!(key instanceof String)) return false;
                if (!(value instanceof SettingSpec)) return false;
                return super.remove((String) key, (SettingSpec) value);
        }
    }

    public java.lang.Object remove(Object key) {
        switch (kind) {
            case 0:
                if (!(key instanceof String)) return null;
                return (TuneSummary) super.remove((String) key);
            default:
                if (!(key instanceof String)) return null;
                return (SettingSpec) super.remove((String) key);
        }
    }

    public final int kind;
}
