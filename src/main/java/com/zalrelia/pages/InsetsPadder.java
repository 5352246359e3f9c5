/*
 * Pads the view by dp(10) on the left and right and dp(6) on the top and bottom, each added to the
 * matching system window inset. It returns the insets unchanged, so they are not consumed. For
 * example, if dp(6) yields 18 px and the top inset is 72 px, the top padding becomes 90 px.
 */
package com.zalrelia.pages;

import android.view.View;
import android.view.WindowInsets;

public final class InsetsPadder implements View.OnApplyWindowInsetsListener {
    public final MapEditor panel;

    public InsetsPadder(MapEditor panel) {
        this.panel = panel;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "v");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(insets, "ins");
        int horizontal = panel.ui.dp(10);
        int left = horizontal + insets.getSystemWindowInsetLeft();
        int vertical = panel.ui.dp(6);
        int top = vertical + insets.getSystemWindowInsetTop();
        int right = panel.ui.dp(10) + insets.getSystemWindowInsetRight();
        int bottom = panel.ui.dp(6) + insets.getSystemWindowInsetBottom();
        view.setPadding(left, top, right, bottom);
        return insets;
    }
}
