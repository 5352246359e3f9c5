/*
 * Iterates over the slots of a FloatValueMap's values array that do not hold a sentinel float,
 * returning one FloatMapEntry per index. cursor always points at the next such slot or past the
 * end, so hasNext is a single bound check.
 */
package com.zalrelia.core;

import java.util.Iterator;
import java.util.NoSuchElementException;
import app.tasks.FlashHelpers;

/** iterator that skips sentinel slots. */
public final class SparseIterator implements Iterator, r.a_2 {
    public int cursor;
    public int lastIndex;
    public final FloatValueMap owner;

    public SparseIterator(FloatValueMap owner) {
        this.owner = owner;
        int i = 0;
        while (i < owner.values.length && FlashHelpers.isSentinelFloat(owner.values[i])) {
            i++;
        }
        this.cursor = i;
        this.lastIndex = -1;
    }

    @Override
    public boolean hasNext() { return cursor < owner.values.length; }

    @Override
    public Object next() {
        if (cursor >= owner.values.length) {
            throw new NoSuchElementException();
        }
        int idx = cursor;
        lastIndex = idx;
        int i = idx + 1;
        while (i < owner.values.length && FlashHelpers.isSentinelFloat(owner.values[i])) {
            i++;
        }
        cursor = i;
        return new FloatMapEntry(owner, idx);
    }

    @Override
    public void remove() {
        if (lastIndex >= 0) {
            // Removal writes emptyValue into the slot last returned. A second remove before the
            // next call to next does nothing.
            owner.values[lastIndex] = FloatValueMap.emptyValue;
            lastIndex = -1;
        }
    }
}
