package com.zalrelia.core;

import java.util.Comparator;

/** Comparators that order by the values of several selectors in turn (null first). */
public final class ComparatorChain {

    private ComparatorChain() {
    }

    /** Orders by the first selector's value, ties by the next one's, and so on. */
    public static Comparator compareBy(p.l_2... selectors) {
        return (a, b) -> {
            for (p.l_2 selector : selectors) {
                int result = TuneUtil.compareNullable((Comparable<?>) selector.b(a), (Comparable<?>) selector.b(b));
                if (result != 0) {
                    return result;
                }
            }
            return 0;
        };
    }
}
