package com.zalrelia.pages;

import com.zalrelia.core.Swaps;

/**
 * A part picked in the swaps dialog: kind 15 stores the MAF, 16 the intake manifold and any other
 * kind the intake cam. The refresh runs after the field is set, so it sees the new part.
 */
public final class ChoiceAction implements p.a_2 {
    public final int kind;
    public final SwapsDialog owner;
    public final Enum part;
    public final p.a_2 refresh;

    public ChoiceAction(SwapsDialog owner, Enum part, p.a_2 refresh, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.part = part;
        this.refresh = refresh;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 15:
                this.owner.maf = (Swaps.Maf) this.part;
                break;
            case 16:
                this.owner.manifold = (Swaps.Manifold) this.part;
                break;
            default:
                this.owner.cam = (Swaps.Cam) this.part;
                break;
        }
        this.refresh.a();
        return kotlin.Unit.INSTANCE;
    }
}
