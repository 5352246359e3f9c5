/*
 * Centres its content layout horizontally by recomputing the content's side padding from the width
 * available at each measure pass.
 */
package app.tasks;

import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalrelia.MainActivity;

public final class PaddedScrollView extends ScrollView {
    public final MainActivity activity;
    public final int sidePaddingDp;
    public final LinearLayout content;

    public PaddedScrollView(MainActivity mainActivity, int i, LinearLayout linearLayout) {
        super(mainActivity);
        this.activity = mainActivity;
        this.sidePaddingDp = i;
        this.content = linearLayout;
    }

    @Override // android.view.View
    public final void onMeasure(int i, int i2) {
        int sidePadding = MeasureSpec.getSize(i);
        MainActivity mainActivity = this.activity;
        // Half the space left after reserving dp(sidePaddingDp), never below dp(14); e.g. 1080 px
        // available and 600 px reserved gives 240 px per side.
        int maxOf = Math.max(mainActivity.getUi().dp(14), (sidePadding - mainActivity.getUi().dp(this.sidePaddingDp)) / 2);
        LinearLayout contentLayout = this.content;
        // Padding is only reset when it changed, since setPadding during measure would request
        // another layout on every pass.
        if (contentLayout.getPaddingLeft() != maxOf) {
            contentLayout.setPadding(maxOf, mainActivity.getUi().dp(2), maxOf, mainActivity.getUi().dp(24));
        }
        super.onMeasure(i, i2);
    }
}
