/*
 * Deferred call into the main screen's button layout. It captures two ints, a list, two shared
 * IntRef cells, an ObjectRef and a layout. When run, it forwards them to
 * MainScreen.updateButtonLayout along with the difference first minus second.
 */
package com.zalrelia.pages;

import android.widget.LinearLayout;

import java.util.List;

import kotlin.jvm.internal.Ref;

public final class DelayedLayoutRunnable implements Runnable {
    public final int first;
    public final int second;
    public final List list;
    public final MainScreen screen;
    /**
     * The IntRef and ObjectRef cells are passed as the same objects, so updateButtonLayout sees
     * their values as they are at run time, not as they were at construction.
     */
    public final Ref.IntRef from;
    public final Ref.IntRef to;
    public final Ref.ObjectRef holder;
    public final LinearLayout layout;

    public DelayedLayoutRunnable(int i, int i2, List list, MainScreen mainScreen, Ref.IntRef intRef, Ref.IntRef intRef2, Ref.ObjectRef ref, LinearLayout linearLayout) {
        this.first = i;
        this.second = i2;
        this.list = list;
        this.screen = mainScreen;
        this.from = intRef;
        this.to = intRef2;
        this.holder = ref;
        this.layout = linearLayout;
    }

    @Override
    public final void run() {
        LinearLayout linearLayout = this.layout;
        // The offset is first minus second. For example, 120 and 40 give 80, and 40 and 120 give
        // -80.
        int dragMinX = this.first - this.second;
        MainScreen.updateButtonLayout(this.list, this.screen, this.from, this.to, this.holder, linearLayout, dragMinX);
    }
}
