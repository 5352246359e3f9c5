/*
 * Keeps four overlay views clear of a display cutout. Each time window insets arrive, it reads the
 * cutout's top, left and right safe insets and adds them to fixed base margins on each view's
 * layout params. Every margin is recomputed from its base rather than added to the old value, so
 * repeated inset passes never stack up. The container follows the top, left and right insets, the
 * button and badge follow top and right, and the frame follows top and left. The bottom inset is
 * never used.
 */
package com.zalrelia.pages;

import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;

/** Moves the dashboard's overlay views clear of a display cutout. */
public final class CutoutInsetsListener implements View.OnApplyWindowInsetsListener {
    public final FrameLayout.LayoutParams containerParams;
    public final MainScreen screen;
    public final LinearLayout container;
    public final FrameLayout.LayoutParams buttonParams;
    public final GrowButton buttonView;
    public final FrameLayout.LayoutParams frameParams;
    public final TextFitLinearLayout frameView;
    public final FrameLayout.LayoutParams badgeParams;
    public final TextFitLinearLayout badgeView;
    public CutoutInsetsListener(FrameLayout.LayoutParams containerParams, MainScreen screen, LinearLayout container, FrameLayout.LayoutParams buttonParams, GrowButton buttonView, FrameLayout.LayoutParams frameParams, TextFitLinearLayout frameView, FrameLayout.LayoutParams badgeParams, TextFitLinearLayout badgeView) { this.containerParams = containerParams; this.screen = screen; this.container = container; this.buttonParams = buttonParams; this.buttonView = buttonView; this.frameParams = frameParams; this.frameView = frameView; this.badgeParams = badgeParams; this.badgeView = badgeView; }
    @Override public final WindowInsets onApplyWindowInsets(View v, WindowInsets ins) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ins, "ins");
        DisplayCutout cutout;
        int safeInsetTop;
        int safeInsetLeft;
        int safeInsetRight;
        // getDisplayCutout exists only from API 28. On older devices, or when there is no cutout,
        // all insets are zero and each view keeps only its base margin.
        if (Build.VERSION.SDK_INT >= 28 && (cutout = ins.getDisplayCutout()) != null) {
            safeInsetTop = cutout.getSafeInsetTop();
            safeInsetLeft = cutout.getSafeInsetLeft();
            safeInsetRight = cutout.getSafeInsetRight();
        } else {
            safeInsetTop = 0;
            safeInsetRight = 0;
            safeInsetLeft = 0;
        }
        ViewFactory views = screen.viewFactory;
        FrameLayout.LayoutParams containerParams = this.containerParams;
        // For example, if views.dp(12) returns 36 and the safe top inset is 90, topMargin becomes
        // 126.
        containerParams.topMargin = views.dp(12) + safeInsetTop;
        containerParams.leftMargin = views.dp(12) + safeInsetLeft;
        containerParams.rightMargin = views.dp(12) + safeInsetRight;
        // Setting the params again makes the view pick up the changed margins; changing the fields
        // alone does not request a new layout.
        container.setLayoutParams(containerParams);
        FrameLayout.LayoutParams buttonParams = this.buttonParams;
        buttonParams.topMargin = views.dp(14) + safeInsetTop;
        buttonParams.rightMargin = views.dp(14) + safeInsetRight;
        buttonView.setLayoutParams(buttonParams);
        FrameLayout.LayoutParams frameParams = this.frameParams;
        frameParams.topMargin = views.dp(8) + safeInsetTop;
        frameParams.leftMargin = views.dp(12) + safeInsetLeft;
        frameView.setLayoutParams(frameParams);
        FrameLayout.LayoutParams badgeParams = this.badgeParams;
        badgeParams.topMargin = views.dp(8) + safeInsetTop;
        badgeParams.rightMargin = views.dp(12) + safeInsetRight;
        badgeView.setLayoutParams(badgeParams);
        // Hands the insets to the view's own handling so the normal processing still happens.
        return v.onApplyWindowInsets(ins);
    }
}
