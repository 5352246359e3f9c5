package com.zalrelia.ui;

import java.util.List;

/**
 * Gets the ids picked in ClusterScreen's channel chooser. Kind 0: the single pick becomes the
 * channel the lanes are plotted against, and the plot is redrawn; an empty pick changes nothing.
 */
public final class IdListCallback implements p.l_2 {
    public final int kind;
    public final ClusterScreen owner;

    public IdListCallback(ClusterScreen owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object b(Object picked) {
        List ids = (List) picked;
        if (ids != null && !ids.isEmpty()) {
            this.owner.plotValue = (String) ids.get(0);
            this.owner.redraw();
        }
        return kotlin.Unit.INSTANCE;
    }
}
