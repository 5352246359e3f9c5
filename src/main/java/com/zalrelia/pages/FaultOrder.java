package com.zalrelia.pages;

import com.zalrelia.core.Fault;

import java.util.Comparator;

/** Order of the code list: codes active now first, then by code number. */
public final class FaultOrder implements Comparator {
    public final int kind;

    public FaultOrder(int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object a, Object b) {
        Fault x = (Fault) a;
        Fault y = (Fault) b;
        if (x.present != y.present) {
            return x.present ? -1 : 1;
        }
        return Integer.compare(x.code, y.code);
    }
}
