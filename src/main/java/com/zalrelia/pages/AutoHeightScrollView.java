package com.zalrelia.pages;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;

import com.zalrelia.MainActivity;

/**
 * The Logs page's scrolling wrapper. When the graph's container sits directly in this view,
 * the graph's height follows the available height (62% of what's left after 150 dp, at
 * least 220 dp).
 */
public final class AutoHeightScrollView extends ScrollView {
  public final GraphPage page;

  public AutoHeightScrollView(GraphPage page, MainActivity a) {
    super(a);
    this.page = page;
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int viewport = View.MeasureSpec.getSize(heightMeasureSpec);
    ViewGroup.LayoutParams lp = page.graphView.getLayoutParams();
    // A zero height (unspecified spec) or missing layout params leaves the graph's height as it
    // is.
    if (viewport > 0 && lp != null) {
      ViewParent parent = page.graphView.getParent();
      // True only when the graph's parent is this scroll view's direct child.
      boolean side = parent != null && parent.getParent() == this;
      if (side) {
        // With dp(n) = n: viewport 800 gives (800 − 150) × 0.62 = 403; viewport 450 gives 186, so
        // 220 is used.
        int target = Math.max(page.ui.dp(220), (int) ((viewport - page.ui.dp(150)) * 0.62f));
        if (lp.height != target) {
          lp.height = target;
        }
      }
    }
    // Runs after the height change, so this same pass measures with the new height.
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }
}
