/*
 * Callback that forwards a reported index to its owning session's state function as a READ-stage
 * update, together with the offset fixed at construction.
 */
package com.zalrelia.core;

import functions.Callback;
import functions.ProgressListener;

public final class ReadStageCallback implements Callback, p.l_2 {
    public final DmeSession owner;
    public final int offset;

    public ReadStageCallback(DmeSession curve, int i) {
        this.owner = curve;
        this.offset = i;
    }

    @Override
    public final Object invoke(Object obj) {
        // obj must be an Integer and owner.state a three-argument function, or the casts throw
        // ClassCastException.
        Integer idx = (Integer) obj;
        ((kotlin.jvm.functions.Function3) owner.state).invoke(Ms45Reader$Stage.READ, idx, offset);
        return kotlin.Unit.INSTANCE;
    }

    @Override
    public final Object b(Object obj) {
        // Same behavior as invoke.
        return invoke(obj);
    }
}
