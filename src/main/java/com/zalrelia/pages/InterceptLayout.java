/*
 * LinearLayout that claims every touch event in onInterceptTouchEvent, so its children never
 * receive touches and the layout handles them itself.
 */
package com.zalrelia.pages;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public final class InterceptLayout extends LinearLayout {
    public InterceptLayout(Context context) {
        super(context);
    }

    @Override // android.view.ViewGroup
    public final boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        return true;
    }
}
