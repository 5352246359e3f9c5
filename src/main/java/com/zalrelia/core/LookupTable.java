/*
 * Keeps per-entry columns of text, numbers and labels, and selects a row in one of them from a
 * code character of an EncodedTune. The constructor builds index once from entryCodes. stringAt
 * and numberAt both read the character at the entry's position in tune.codes, find it in a fixed
 * 64-character alphabet and use that position as the row in that entry's column.
 */
package com.zalrelia.core;

import app.tasks.ResultTask;
import kotlin.jvm.internal.Intrinsics;
import collections.Collections2;
import collections.IndexedValue;
import collections.IndexingIterable;
import collections.IndexingIterator;
import collections.Iterables;
import collections.Maps;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import text.Strings;

/**
 * Per-entry text and number columns, looked up through one code character
 * per entry. [index] maps each entry code to its position.
 */
public final class LookupTable {
    public final ArrayList entryCodes;
    public final ArrayList textColumns;
    public final ArrayList numberColumns;
    public final ArrayList labelColumns;
    public final LinkedHashMap index;

    public LookupTable(String name, ArrayList entryCodes, ArrayList textColumns, ArrayList numberColumns, ArrayList labelColumns) {
        this.entryCodes = entryCodes;
        this.textColumns = textColumns;
        this.numberColumns = numberColumns;
        this.labelColumns = labelColumns;
        // Pairs each element from entryCodes with its position; the map is sized for that count,
        // but never below 16.
        IndexingIterable indexed = new IndexingIterable(0, new ResultTask(4, entryCodes));
        int capacity = Maps.mapCapacity(Iterables.sizeOrDefault(indexed));
        int initialCapacity = capacity < 16 ? 16 : capacity;
        LinkedHashMap map = new LinkedHashMap<>(initialCapacity);
        Iterator iterator = indexed.iterator();
        while (true) {
            IndexingIterator indexing = (IndexingIterator) iterator;
            if (!((Iterator) indexing.source).hasNext()) {
                break;
            }
            IndexedValue entry = (IndexedValue) indexing.next();
            // A repeated code overwrites its earlier position, so the last occurrence's position
            // wins while the key keeps its first place in iteration order.
            map.put(entry.value, entry.index);
        }
        this.index = map;
    }

    /** The text for entry [index] selected by the tune's code character, or null when out of range. */
    public final String stringAt(EncodedTune tune, int index) {
        Intrinsics.checkNotNullParameter(tune, "tune");
        // The alphabet runs digits, lowercase, uppercase, then '-' and '_', so code 'a' selects
        // row 10, 'A' row 36 and '_' row 63; a character outside the alphabet gives null.
        int position = Strings.indexOf("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_", tune.codes.charAt(index), 0, 6);
        Number number = position;
        if (position < 0) {
            number = null;
        }
        if (number != null) {
            final int intValue = number.intValue();
            return (String) Collections2.getOrNull((List) textColumns.get(index), intValue);
        }
        return null;
    }

    /** The number for entry [index] selected by the tune's code character, or null when out of range. */
    public final Double numberAt(EncodedTune tune, int index) {
        Intrinsics.checkNotNullParameter(tune, "tune");
        int position = Strings.indexOf("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ-_", tune.codes.charAt(index), 0, 6);
        Number number = position;
        if (position < 0) {
            number = null;
        }
        if (number != null) {
            int intValue = number.intValue();
            // Uses the same row selection as stringAt, applied to this entry's numeric column
            // instead of its text column.
            return (Double) Collections2.getOrNull((List) numberColumns.get(index), intValue);
        }
        return null;
    }
}
