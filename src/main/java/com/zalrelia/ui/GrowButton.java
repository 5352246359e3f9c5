/*
 * Button that enlarges its own measured size when its text would not fit, by at most maxGrow times
 * the first measurement. onMeasure measures normally, then widens to the widest text width plus
 * compound padding. It remeasures so the text layout reflects that width, then grows the height to
 * the layout's height plus padding. Last, it remeasures with both sizes fixed.
 */
package com.zalrelia.ui;

import android.text.Layout;
import android.view.View;
import android.widget.Button;

import com.zalrelia.MainActivity;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class GrowButton extends Button {
    /**
     * Growth cap as a factor of the first measurement; 1.4 lets each dimension grow by at most
     * 40%.
     */
    public float maxGrow = 1.4f;

    public final float getMaxGrow() {
        return this.maxGrow;
    }

    public final void setMaxGrow(float maxGrow) {
        this.maxGrow = maxGrow;
    }

    public GrowButton(MainActivity mainActivity) {
        super(mainActivity);
    }

    // Grows the button up to maxGrow times its measured size so the text is not clipped
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        String text = getText() == null ? null : getText().toString();

        if (text == null) {
            text = "";
        }

        // When w.g_2.M accepts the text, the standard measurement is kept.
        if (w.g_2.M(text)) {
            return;
        }

        int width = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int horizontalPadding = getCompoundPaddingLeft() + getCompoundPaddingRight();
        float textWidth;

        // A single-line button measures the whole text; otherwise the widest piece yielded by
        // f_2.b.e counts, and an empty sequence throws NoSuchElementException.
        if (getMaxLines() == 1) {
            textWidth = getPaint().measureText(text);
        } else {
            Iterator it = f_2.b.e(text).iterator();

            if (!it.hasNext()) {
                throw new NoSuchElementException();
            }

            textWidth = getPaint().measureText((String) it.next());

            while (it.hasNext()) {
                textWidth = Math.max(textWidth, getPaint().measureText((String) it.next()));
            }
        }

        // Example: measured 100, padding 20 and text 95 exceed the 80 available, so width becomes
        // min(140, 95 + 20 + 2) = 117.
        if (textWidth > width - horizontalPadding) {
            width = Math.min((int) (getMeasuredWidth() * this.maxGrow), ((int) (float) Math.ceil(textWidth)) + horizontalPadding + 2);
        }

        int height = measuredHeight;

        // 1073741824 is MeasureSpec.EXACTLY; remeasuring here rebuilds getLayout at the new width
        // before its height is read.
        if (width != getMeasuredWidth()) {
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(width, 1073741824),
                    View.MeasureSpec.makeMeasureSpec(measuredHeight, 1073741824)
            );
        }

        Layout layout = getLayout();

        int contentHeight = (layout != null ? layout.getHeight() : 0)
                + getCompoundPaddingTop() + getCompoundPaddingBottom();

        // Height grows to the layout height plus top and bottom padding, capped at maxGrow times
        // the measured height.
        if (contentHeight > measuredHeight) {
            height = Math.min((int) (getMeasuredHeight() * this.maxGrow), contentHeight);
        }

        if (width != getMeasuredWidth() || height != getMeasuredHeight()) {
            super.onMeasure(
                    View.MeasureSpec.makeMeasureSpec(width, 1073741824),
                    View.MeasureSpec.makeMeasureSpec(height, 1073741824)
            );
        }
    }
}
