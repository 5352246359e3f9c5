/*
 * Holds three comparators in one class, selected by kind, and each reads target as a different
 * type. Kind 0 uses a KeyComparator and breaks ties by comparing the two tunes' raw data wrapped
 * as ByteBuffers. Kind 1 orders pairs by where their module's category sits in a given list. Any
 * other kind compares the integers that two indices point to in a list held in the target's b
 * field.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class OrderedComparator implements Comparator {
    public final int kind;
    public final Object target;

    public OrderedComparator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final int compare(Object first, Object second) {
        switch (kind) {
            case 0: {
                int compare = ((KeyComparator) this.target).compare(first, second);
                return compare == 0
                        ? TuneUtil.compareNullable(java.nio.ByteBuffer.wrap(((TuneSetting) first).tune.data), java.nio.ByteBuffer.wrap(((TuneSetting) second).tune.data))
                        : compare;
            }
            case 1: {
                d.b_2 firstPair = (d.b_2) first;
                ArrayList order = (ArrayList) this.target;
                // indexOf gives -1 for a category missing from the list, so such entries sort
                // before every listed category.
                return TuneUtil.compareNullable(order.indexOf(((ModuleDefinition) firstPair.a).category),
                        order.indexOf(((ModuleDefinition) ((d.b_2) second).a).category));
            }
            default: {
                int firstIndex = ((Number) first).intValue();
                q.n_2 ref = (q.n_2) this.target;
                Integer firstValue = (Integer) ((List) ref.b).get(firstIndex);
                int secondIndex = ((Number) second).intValue();
                return TuneUtil.compareNullable(firstValue, (Integer) ((List) ref.b).get(secondIndex));
            }
        }
    }
}
