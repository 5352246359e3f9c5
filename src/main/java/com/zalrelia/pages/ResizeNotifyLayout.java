package com.zalrelia.pages;

import android.widget.LinearLayout;

import com.zalrelia.MainActivity;
import com.zalrelia.ui.ClusterScreen;

/**
 * LinearLayout that posts its new width and height to its owner after every size change.
 * [kind] 0 means the owner is a [MapEditor], anything else a [ClusterScreen].
 */
public final class ResizeNotifyLayout extends LinearLayout {

    public final int kind;
    public final Object owner;

    public ResizeNotifyLayout(Object owner, MainActivity c, int kind) {
        super(c);
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * The base size change is applied first, then the owner is told through post(), so it hears of
     * the new size after this layout pass. If owner does not match kind, the cast throws
     * ClassCastException.
     */
    @Override
    public final void onSizeChanged(int w, int h, int ow, int oh) {
        switch (kind) {
            case 0: {
                super.onSizeChanged(w, h, ow, oh);
                final MapEditor me = (MapEditor) owner;
                post(new ThresholdRunnable(me, w, h, 0));
                return;
            }
            default: {
                super.onSizeChanged(w, h, ow, oh);
                final ClusterScreen panel = (ClusterScreen) owner;
                post(new ThresholdRunnable(panel, w, h, 1));
                return;
            }
        }
    }
}
