package com.zalrelia.pages;

import android.view.View;
import android.widget.Toast;

import app.tasks.ClickTask;
import app.tasks.TextHelper;

import com.zalrelia.MainActivity;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.ui.RangeGaugeView;

/**
 * Long-press handler shared by three views, picked by {@code action}:
 *
 * <ul>
 *   <li>`action = 0`: runs the given task.
 *   <li>`action = 1`: clears the range gauge's two peak values and redraws it.
 *   <li>any other: lists the marks set on the log graph.
 * </ul>
 */
public final class LongClickHandler implements View.OnLongClickListener {
  public final int action;
  public final Object target;

  public LongClickHandler(int action, Object target) {
    this.action = action;
    this.target = target;
  }

  @Override
  public boolean onLongClick(View v) {
    switch (action) {
      case 0:
        ((ClickTask) target).run();
        return true;
      case 1:
        RangeGaugeView gauge = (RangeGaugeView) target;
        // Both peaks are set to NaN, then invalidate() makes the gauge redraw without them.
        gauge.peakHigh = Double.NaN;
        gauge.peakLow = Double.NaN;
        gauge.invalidate();
        return true;
      default:
        // Each entry shows the mark's number and its formatted position; the buttons clear
        // all marks or close the list.
        GraphPage g = (GraphPage) target;
        MainActivity c = g.activity;
        // With no marks, a toast is shown instead of an empty dialog.
        if (g.marks.isEmpty()) {
          Toast.makeText(c, "No marks yet", Toast.LENGTH_SHORT).show();
          return true;
        }
        String[] items = new String[g.marks.size()];
        // Numbering starts at 1, so marks.get(0) shows as "⚑ 1"; every mark must be a Number.
        for (int i = 0; i < items.length; i++) {
          items[i] = "\u2691 " + (i + 1) + "   "
              + TuneUtil.formatTime(((Number) g.marks.get(i)).doubleValue(), true);
        }
        // The same graph page handles a list pick (0) and "Clear all" (1); "Close" has no listener
        // and only dismisses.
        TextHelper.titledAlertBuilder(c, "Marks")
            .setItems(items, new DialogSelectListener(g, 0))
            .setNeutralButton("Clear all", new DialogSelectListener(g, 1))
            .setNegativeButton("Close", null)
            .show();
        return true;
    }
  }
}
