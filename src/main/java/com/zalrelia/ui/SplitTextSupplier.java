/*
 * Splits the owner's emptyHint into words at spaces, taking the count as size/2 (2 for five
 * words). It returns the words picked by e.q_2.Y0 for kind 0 or by e.q_2.E0 otherwise, joined by
 * single spaces.
 */
package com.zalrelia.ui;

import p.Function0;

import java.util.List;

public final class SplitTextSupplier implements Function0 {
    public final int kind;
    public final LogGraphView owner;

    public SplitTextSupplier(LogGraphView owner, int i) {
        this.kind = i;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                List listU = w.g_2.U(this.owner.emptyHint, new char[]{' '}, 6);
                return e.q_2.K0(e.q_2.Y0(listU, listU.size() / 2), " ", null, null, null, 62);
            default:
                List listU2 = w.g_2.U(this.owner.emptyHint, new char[]{' '}, 6);
                return e.q_2.K0(e.q_2.E0(listU2, listU2.size() / 2), " ", null, null, null, 62);
        }
    }
}
