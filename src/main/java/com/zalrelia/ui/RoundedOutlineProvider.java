/*
 * Gives a view a rounded-rectangle outline that covers its full width and height, with the corner
 * radius taken from the HaloLayout's cornerRadius in dp.
 */
package com.zalrelia.ui;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import kotlin.jvm.internal.Intrinsics;

public final class RoundedOutlineProvider extends ViewOutlineProvider {
    public final HaloLayout view;

    public RoundedOutlineProvider(HaloLayout haloLayout) {
        this.view = haloLayout;
    }

    @Override // android.view.ViewOutlineProvider
    public final void getOutline(View view, Outline outline) {
        Intrinsics.checkNotNullParameter(view, "v");
        Intrinsics.checkNotNullParameter(outline, "o");
        HaloLayout haloLayout = this.view;
        // The radius is cornerRadius times display density, so 12 at density 2.5 gives 30 px; both
        // are read on each call.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), haloLayout.cornerRadius * haloLayout.getResources().getDisplayMetrics().density);
    }
}
