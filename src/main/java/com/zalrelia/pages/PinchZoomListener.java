/*
 * Pinch-zoom handler for a heatmap. When a gesture starts it stops any fling and ends selection.
 * On each scale step it derives a new zoom from the scale factor, the fit scale and 2.6, then
 * shifts the offsets so the content under the fingers stays in place.
 */
package com.zalrelia.pages;

import android.view.ScaleGestureDetector;

public final class PinchZoomListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	public final HeatmapView view;
@Override public final boolean onScale(ScaleGestureDetector d) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(d, "d");
        var heat = this.view;
        // Marks that a pinch has taken over the view.
        heat.scaleLocked = true;
        var oldZoom = heat.zoom;
        var nz = n.o.e(d.getScaleFactor() * oldZoom, heat.fitScale(), 2.6f);
        heat.zoom = nz;
        // ratio uses the zoom actually stored, so offsets move only by the change that was
        // applied. If the zoom didn't change, ratio is 1 and both offsets come out the same as
        // before.
        var ratio = heat.zoom / oldZoom;
        // The header size is taken off the focus point, so the anchoring is measured inside the
        // grid area rather than from the view's edge.
        heat.offsetX = d.getFocusX() - heat.headerWidth() - (d.getFocusX() - heat.headerWidth() / ratio - heat.offsetX) * ratio;
        heat.offsetY = d.getFocusY() - heat.headerHeight() - (d.getFocusY() - heat.headerHeight() / ratio - heat.offsetY) * ratio;
        heat.clampOffset();
        heat.invalidate();
        return true;
    }

    public PinchZoomListener(final HeatmapView view) {
		this.view = view;
	}
@Override public final boolean onScaleBegin(ScaleGestureDetector d) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(d, "d");
        var heat = this.view;
        heat.moved = true;
        heat.selecting = false;
        // Stopping the scroller at once keeps a running fling from fighting the pinch.
        heat.scroller.forceFinished(true);
        return true;
    }
}
