/*
 * Exposes a String-to-Double mapping whose numbers live in a float array, indexed by slot numbers
 * that come from keyIndex. Reads and removals look the key up in the HashMap held in
 * keyIndex.state, then check the slot against the array length and the empty marker. putValue asks
 * keyIndex.indexOfKey for the slot and grows the array to the size of keyIndex.host when that slot
 * lies past the end. Removing a key only writes the empty marker back into its slot, so the key
 * keeps its slot in the index.
 */
package com.zalrelia.core;

import app.tasks.FlashHelpers;
import kotlin.jvm.internal.Intrinsics;
import collections.MutableMapBase;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Map view of String keys to Double values, stored in a float array.
 * Keys resolve to slots through a [DynoHelper] index; a sentinel NaN
 * marks an empty slot.
 */
public final class FloatValueMap extends MutableMapBase {
    /**
     * Written into every unused or removed slot; FlashHelpers.isSentinelFloat is the test that
     * reads use to treat a slot as holding no value.
     */
    public static final float emptyValue = Float.intBitsToFloat(2143333325);
    public static final int emptyBits = Float.floatToRawIntBits(FloatValueMap.emptyValue);
    public final DynoHelper keyIndex;
    /**
     * Values are stored at float precision, so a put of 0.1 reads back as 0.10000000149011612. The
     * array may be shorter than the number of indexed keys, and slots past its end count as
     * absent.
     */
    public float[] values;

    @Override
    public final boolean remove(Object key, Object value) {
        if (!(key instanceof String)) {
            return false;
        }
        if (!(value instanceof Double)) {
            return false;
        }
        return super.remove((String) key, Double.valueOf(((Number) value).doubleValue()));
    }

    @Override
    public final Object remove(Object key) {
        if (key instanceof String) {
            Integer slot = (Integer) ((HashMap) this.keyIndex.state).get((String) key);
            if (slot != null) {
                int index = slot;
                float[] values = this.values;
                // A slot past the array end, or one holding the marker, counts as absent and
                // yields null without writing anything.
                if (index < values.length && !FlashHelpers.isSentinelFloat(values[index])) {
                    double previous = values[index];
                    values[index] = emptyValue;
                    return previous;
                }
            }
        }
        return null;
    }

    public FloatValueMap(DynoHelper keyIndex, float[] values) {
        super();
        Intrinsics.checkNotNullParameter(keyIndex, "index");
        this.keyIndex = keyIndex;
        this.values = values;
    }

    public final Double putValue(String key, double value) {
        Intrinsics.checkNotNullParameter(key, "key");
        DynoHelper keyIndex = this.keyIndex;
        final int slot = keyIndex.indexOfKey(key);
        // Grows only when needed: with 4 stored values, slot 5 and a host list of size 6, the new
        // array has length 6, slots 4 and 5 hold the marker and slots 0-3 are copied over. The
        // write below relies on the host size exceeding the slot.
        if (slot >= this.values.length) {
            int size = ((ArrayList) keyIndex.host).size();
            float[] grown = new float[size];
            for (int i = 0; i < size; i++) {
                grown[i] = emptyValue;
            }
            float[] values = this.values;
            System.arraycopy(values, 0, grown, 0, values.length);
            this.values = grown;
        }
        final float prior = this.values[slot];
        // Returns the replaced value, or null if the slot was empty.
        Double previous = FlashHelpers.isSentinelFloat(prior) ? null : Double.valueOf(prior);
        this.values[slot] = (float) value;
        return previous;
    }

    @Override
    public final boolean containsKey(Object key) {
        if (!(key instanceof String)) {
            return false;
        }
        return this.get((String) key) != null;
    }

    @Override
    public final boolean containsValue(Object value) {
        if (!(value instanceof Double)) {
            return false;
        }
        return super.containsValue(((Number) value).doubleValue());
    }

    @Override
    public final Object get(Object key) {
        if (key instanceof String) {
            Integer slot = (Integer) ((HashMap) this.keyIndex.state).get((String) key);
            if (slot != null) {
                int index = slot;
                float[] values = this.values;
                if (index < values.length) {
                    float stored = values[index];
                    if (!FlashHelpers.isSentinelFloat(stored)) {
                        return (double) stored;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final Object getOrDefault(Object key, Object fallback) {
        // A non-String key returns the fallback untouched; otherwise the fallback is cast to
        // Number, so here it must not be null or of another type.
        if (!(key instanceof String)) {
            return fallback;
        }
        return (Double) super.getOrDefault((String) key, ((Number) fallback).doubleValue());
    }

    @Override
    public final boolean isEmpty() {
        final float[] values = this.values;
        // True only when every slot holds the marker, which includes a zero-length array.
        for (float stored : values) {
            if (!FlashHelpers.isSentinelFloat(stored)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final Object put(Object key, Object value) {
        // Key and value are cast without checks, so a non-String key or a non-Number value throws
        // ClassCastException.
        return this.putValue((String) key, ((Number) value).doubleValue());
    }
}
