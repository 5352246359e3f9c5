/*
 * Sets the view's padding to fixed dp margins (12 left and right, 8 top, 10 bottom) plus the
 * system window insets. It returns the insets unchanged so later handlers still receive them.
 */
package com.zalrelia.ui;

import android.view.View;
import android.view.WindowInsets;

/**
 * Применяет системные инсеты как внутренний отступ и отдаёт инсеты дальше.
 */
public final class InsetsPaddingListener implements View.OnApplyWindowInsetsListener {
    public final ClusterScreen owner;

    public InsetsPaddingListener(ClusterScreen owner) {
        this.owner = owner;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View v, WindowInsets ins) {
        ClusterScreen ow = this.owner;
        // Padding is recomputed from the base each time, so repeated inset passes do not
        // accumulate.
        int left = ow.factory.dp(12) + ins.getSystemWindowInsetLeft();
        int top = ow.factory.dp(8) + ins.getSystemWindowInsetTop();
        int right = ow.factory.dp(12) + ins.getSystemWindowInsetRight();
        int bottom = ow.factory.dp(10) + ins.getSystemWindowInsetBottom();
        v.setPadding(left, top, right, bottom);
        return ins;
    }
}
