/*
 * Reads a tune through the held DmeSession and wraps it in an Ms45Tune marked dirty. kind chooses
 * what is read. With 0, a single segment becomes the tune. Any other value reads a larger segment
 * for the tune plus a second segment that is passed to setMpc. The argument to b is a progress
 * callback that every read receives.
 */
package com.zalrelia.core;

public final class FlashReadFunction implements p.l_2 {
    public final int kind;
    public final DmeSession chain;

    public FlashReadFunction(DmeSession chain, int kind) {
        this.kind = kind;
        this.chain = chain;
    }

    @Override
    public final Object b(Object o) {
        Object obj;
        switch (this.kind) {
            case 0:
                p.l_2 progress = (p.l_2) o;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(progress, "progress");
                DmeSession chainLocation = this.chain;
                byte[] ecuData = chainLocation.readSegment(2, 0x40000, 0x1D000, progress, 0);
                Ms45Tune tune = new Ms45Tune(ecuData, null);
                tune.dirty = true;
                obj = tune;
                break;
            default:
                p.l_2 progress2 = (p.l_2) o;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(progress2, "progress");
                DmeSession chainLocation2 = this.chain;
                byte[] ecuData2 = chainLocation2.readSegment(2, 0, 0x100000, progress2, 0);
                byte[] mpcData = chainLocation2.readSegment(0, 0, 0x70000, progress2, 0x100000);
                Ms45Tune tune2 = new Ms45Tune(ecuData2, null);
                tune2.setMpc(mpcData);
                tune2.dirty = true;
                obj = tune2;
                break;
        }
        return obj;
    }
}
