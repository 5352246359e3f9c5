package com.zalrelia.pages;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose measured height never shrinks while its width and {@code holdKey} stay the same.
 */
public final class HoldKeyTextView extends TextView {

    public Object holdKey;
    public Object measuredKey;
    public int measuredWidth;
    public int measuredHeight;

    public final Object getHoldKey() {
        return this.holdKey;
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new width, or holdKey failing the Intrinsics.areEqual check against the key last measured,
        // restarts the remembered height from 0.
        if (this.getMeasuredWidth() != this.measuredWidth || !kotlin.jvm.internal.Intrinsics.areEqual(this.holdKey, this.measuredKey)) {
            this.measuredWidth = this.getMeasuredWidth();
            this.measuredKey = this.holdKey;
            this.measuredHeight = 0;
        }
        this.measuredHeight = Math.max(this.measuredHeight, this.getMeasuredHeight());
        if (this.measuredHeight > this.getMeasuredHeight()) {
            // resolveSize keeps the parent's limit: a remembered 120 px under an AT_MOST 100 spec
            // gives 100.
            this.setMeasuredDimension(this.getMeasuredWidth(), View.resolveSize(this.measuredHeight, heightMeasureSpec));
        }
    }

    public final void setHoldKey(Object holdKey) {
        this.holdKey = holdKey;
    }

    public HoldKeyTextView(Context context) {
        super(context);
    }
}
