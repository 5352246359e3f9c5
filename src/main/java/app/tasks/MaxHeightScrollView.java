/*
 * Caps the scroll view's height at maxHeight pixels.
 */
package app.tasks;

import android.widget.ScrollView;

import com.zalrelia.MainActivity;

public final class MaxHeightScrollView extends ScrollView {
    public final int maxHeight;

    public MaxHeightScrollView(MainActivity mainActivity, int i) {
        super(mainActivity);
        this.maxHeight = i;
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        int resolveSize;
        int i3 = MeasureSpec.getMode(i2);
        int i4 = this.maxHeight;
        // Mode 0 means the parent sets no limit, so maxHeight is used alone; otherwise the smaller
        // wins, e.g. maxHeight 600 under a 400 limit gives 400, passed on as an at-most spec.
        if (i3 == 0) {
            resolveSize = i4;
        } else {
            resolveSize = Math.min(i4, MeasureSpec.getSize(i2));
        }
        super.onMeasure(i, MeasureSpec.makeMeasureSpec(resolveSize, Integer.MIN_VALUE));
    }
}
