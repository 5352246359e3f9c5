/*
 * A Comparator over untyped items whose mode picks one of several orderings, each delegating to
 * TuneUtil.compareNullable. Passing b before a reverses the order, which is how the newest-first
 * modes are written. Mode 1 orders sheets oldest first for the comparison builder.
 */
package com.zalrelia.pages;

import com.zalrelia.core.Fault;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.TuneUtil;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;
import tuples.Pair;

/* Orders items by the rule chosen through the constructor's index. */
public final class SortComparator implements Comparator {

   public final int mode;

    public SortComparator(int n) {
        this.mode = n;
    }

    @Override // java.util.Comparator
    public final int compare(Object a, Object b) {
        switch (mode) {
            case 0:
                // Arguments are swapped, so faults are ordered by present in reverse.
                return TuneUtil.compareNullable(((Fault) b).present, ((Fault) a).present);
            case 1:
                // Ascending by creation time, oldest sheet first.
                return TuneUtil.compareNullable(((Sheet) a).created, ((Sheet) b).created);
            case 2:
                // Swapped arguments put the most recently modified file first; mode 5 does the
                // same.
                return TuneUtil.compareNullable(((File) b).lastModified(), ((File) a).lastModified());
            case 3:
                return TuneUtil.compareNullable((String) ((Map.Entry) a).getKey(), (String) ((Map.Entry) b).getKey());
            case 4:
                // Maps "ews_delete" to 0 and every other id to 1, so pairs with that module sort
                // ahead of all others.
                return TuneUtil.compareNullable(!Intrinsics.areEqual(((ModuleDefinition) ((Pair) a).first).id, "ews_delete") ? 1 : 0, !Intrinsics.areEqual(((ModuleDefinition) ((Pair) b).first).id, "ews_delete") ? 1 : 0);
            case 5:
                return TuneUtil.compareNullable(((File) b).lastModified(), ((File) a).lastModified());
            default:
                // Any mode above 5 sorts map entries by String key, the same as mode 3.
                return TuneUtil.compareNullable((String) ((Map.Entry) a).getKey(), (String) ((Map.Entry) b).getKey());
        }
    }
}
