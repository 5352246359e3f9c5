package com.zalrelia.core;

/**
 * Live Map.Entry view of one slot in a FloatValueMap. The key comes from the source's key list and
 * the value from its float array at the same index, so reads and writes go straight through to the
 * source.
 */
public final class FloatMapEntry implements java.util.Map.Entry, r.a_2 {
    public final FloatValueMap source;
    public final int index;

    public FloatMapEntry(FloatValueMap source, int index) {
        this.source = source;
        this.index = index;
    }

    @Override
    public Object getKey() {
        java.lang.Object key = ((java.util.ArrayList) this.source.keyIndex.host).get(this.index);
        // A null key at this index fails this not-null check with an exception.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(key, "get(...)");
        return (String) key;
    }

    @Override
    public Object getValue() {
        return Double.valueOf((double) this.source.values[this.index]);
    }

    @Override
    public Object setValue(Object next) {
        double result = ((Number) next).doubleValue();
        double old = this.source.values[this.index];
        // The new value is narrowed to float, so setValue(0.1) followed by getValue gives
        // 0.10000000149011612.
        this.source.values[this.index] = (float) result;
        return Double.valueOf(old);
    }

}
