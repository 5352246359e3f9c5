/*
 * Long-click handler with two modes chosen by which. On the cluster view it maps the last touch
 * point to a gauge slot and opens that slot's dialog; on the graph page it toggles the channel
 * named by context. The return value tells Android whether the long click was consumed.
 */
package com.zalrelia.pages;

import android.view.View;

import collections.Exceptions;

import com.zalrelia.core.ClusterGauges$Slot;
import com.zalrelia.ui.ClusterView;

import kotlin.Unit;

import app.tasks.ValueTask;

/** Long-click handler for cluster gauge slots and graph channels. */
public final class LongClickHandler2 implements View.OnLongClickListener {

    /**
     * 0 handles a cluster gauge long click; any other value toggles a graph channel.
     */
    public final int which;
    public final Object monitor;
    public final Object context;

    public LongClickHandler2(Object monitor, Object context, int which) {
        this.which = which;
        this.monitor = monitor;
        this.context = context;
    }

    @Override
    public final boolean onLongClick(View v) {
        switch (which) {
            case 0:
                {
                    MainScreen screen = (MainScreen) monitor;
                    ClusterView cluster = (ClusterView) this.context;
                    // Slots are looked up only when screen.clusterSkin is null; otherwise the
                    // click is not consumed.
                    if (screen.clusterSkin == null) {
                        float lastTouchX = cluster.getLastTouchX();
                        float lastTouchY = cluster.getLastTouchY();
                        int width = cluster.getWidth();
                        Unit done = null;
                        ClusterGauges$Slot slot;
                        // A view that has not been laid out has zero size and gives no slot.
                        if (width != 0 && cluster.getHeight() != 0) {
                            cluster.layoutFor(cluster.getWidth(), cluster.getHeight());
                            float scale = cluster.computeScale();
                            // touch point in the cluster's design coordinates
                            float x = (lastTouchX - (cluster.getWidth() - cluster.designWidth * scale) / 2.0F) / scale;
                            float top = (cluster.getHeight() - cluster.designHeight * scale) / 2.0F;
                            // The vertical margin also includes offsetY multiplied by the scale.
                            float y = (lastTouchY - (cluster.offsetY * scale + top)) / scale;
                            // The tests run in order and the first match wins, so a point inside
                            // both a circle and a rectangle gets the circle's slot.
                            if (ClusterView.insideCircle(x, y, 505.0F, 305.0F, 178.0F)) {
                                slot = ClusterGauges$Slot.BIG_L;
                            } else if (ClusterView.insideCircle(x, y, 1355.0F, 305.0F, 178.0F)) {
                                slot = ClusterGauges$Slot.BIG_R;
                            } else if (ClusterView.insideCircle(x, y, 205.0F, 500.0F, 150.0F)) {
                                slot = ClusterGauges$Slot.SMALL_L;
                            } else if (ClusterView.insideCircle(x, y, 1655.0F, 500.0F, 150.0F)) {
                                slot = ClusterGauges$Slot.SMALL_R;
                            } else if (510.0F <= y && y <= 592.0F && 385.0F <= x && x <= 695.0F) {
                                slot = ClusterGauges$Slot.BOX_L;
                            } else if (510.0F <= y && y <= 592.0F && 1165.0F <= x && x <= 1475.0F) {
                                slot = ClusterGauges$Slot.BOX_R;
                            } else if (655.0F <= y && y <= cluster.rowHeight + 655.0F) {
                                // Casting to int truncates toward zero, so x 100 would give bar 0,
                                // and the x >= 195 check keeps such points out. For example, x 500
                                // gives (500 - 195) / 294 = 1.04, which is bar 1, BAR_2.
                                int bar = (int) ((x - 195.0F) / 294.0F);
                                if (x >= 195.0F && bar >= 0 && bar < 4) {
                                    slot = (ClusterGauges$Slot) Exceptions.asList(new ClusterGauges$Slot[]{
                                            ClusterGauges$Slot.BAR_1, ClusterGauges$Slot.BAR_2,
                                            ClusterGauges$Slot.BAR_3, ClusterGauges$Slot.BAR_4}).get(bar);
                                } else {
                                    slot = null;
                                }
                            } else {
                                slot = null;
                            }
                        } else {
                            slot = null;
                        }
                        if (slot != null) {
                            screen.showSlotDialog(cluster, slot, new ValueTask(23));
                            done = Unit.INSTANCE;
                        }
                        if (done != null) {
                            return true;
                        }
                    }
                    // Reached when no slot was hit or a skin is set, so the long click is left
                    // unconsumed.
                    return false;
                }
            default:
                ((GraphPage) monitor).toggleChannel((String) this.context);
                // Graph long clicks are always consumed.
                return true;
        }
    }
}
