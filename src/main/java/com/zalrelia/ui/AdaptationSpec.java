/*
 * Function0 that does one of three things by kind: kinds 0 and 1 set a FileChooser's inFolder to
 * true or false and call reload(false), while any other kind passes e.r_2.o0 two pairs mapping a
 * ClusterView's smallL to 205 and smallR to 1655 and returns its result.
 */
package com.zalrelia.ui;

import d.Pair;
import kotlin.Unit;
import p.Function0;

public final class AdaptationSpec implements Function0 {
    public final int kind;
    public final Object target;

    public AdaptationSpec(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                FileChooser fileChooser = (FileChooser) this.target;
                fileChooser.inFolder = true;
                fileChooser.reload(false);
                return Unit.INSTANCE;
            case 1:
                FileChooser fileChooser2 = (FileChooser) this.target;
                fileChooser2.inFolder = false;
                fileChooser2.reload(false);
                return Unit.INSTANCE;
            default:
                return e.r_2.o0(new Pair[]{new Pair(((ClusterView) this.target).smallL, Float.valueOf(205.0f)), new Pair(((ClusterView) this.target).smallR, Float.valueOf(1655.0f))});
        }
    }
}
