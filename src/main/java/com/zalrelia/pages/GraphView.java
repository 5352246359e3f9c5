/*
 * Draws a map's rows as line graphs over its sample columns, reading the rows, grid and formatting
 * from the owning MapEditor on every draw. onDraw first scans the edited and original values for a
 * shared vertical range. It then draws five horizontal guide lines with value labels and a thinned
 * set of column labels. Finally it draws the rows in three passes, so that selected rows end up on
 * top and the original selection is shown dashed.
 */
package com.zalrelia.pages;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.view.View;

import com.zalrelia.core.GridModel;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.ThemeColors;

public final class GraphView extends View {
   public final MapEditor owner;
   /**
    * Both paints and the path are reused across rows and frames, so any setting changed during a
    * draw stays until it is set again.
    */
   public final Paint strokePaint;
   public final Paint textPaint;
   public final Path path;

   public GraphView(MapEditor owner, Context context) {
      super(context);
      this.owner = owner;
      Paint ps = new Paint(1);
      ps.setStyle(Paint.Style.STROKE);
      ps.setStrokeCap(Paint.Cap.ROUND);
      ps.setStrokeJoin(Paint.Join.ROUND);
      this.strokePaint = ps;
      this.textPaint = new Paint(1);
      this.path = new Path();
   }

   /**
    * Spaces sample indices evenly from left to right; for example, left 0, right 300 and four
    * samples give x = 0, 100, 200, 300. A single sample is centred instead, which avoids dividing
    * by zero.
    */
   public static final float xPosition(MapEditor editor, float left, float right, int index) {
      return editor.gridModel.sampleCount() == 1
         ? (left + right) / 2.0F
         : left + (float)index * (right - left) / (float)(editor.gridModel.sampleCount() - 1);
   }

   @Override
   public void onDraw(Canvas cv) {
      kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cv, "cv");
      cv.drawColor(ThemeColors.surfaceDeep);
      MapEditor editor = this.owner;
      double[][] originalRows = this.owner.originalRows;
      GridModel grid = this.owner.gridModel;
      ViewFactory factory = this.owner.factory;
      double[][] editedRows = this.owner.editedRows;
      double lo = Double.MAX_VALUE;
      double hi = -Double.MAX_VALUE;
      int rowIndex = 0;

      // Edited and original values share one range, so both sets of lines use the same scale. NaN
      // values are left out of the range.
      for (int rowTotal = editedRows.length; rowIndex < rowTotal; rowIndex++) {
         double[] values = editedRows[rowIndex];
         int count = values.length;

         for (int col = 0; col < count; col++) {
            double value = values[col];
            if (!Double.isNaN(value)) {
               lo = Math.min(lo, value);
               hi = Math.max(hi, value);
            }
         }
      }

      rowIndex = 0;

      for (int rowTotal = originalRows.length; rowIndex < rowTotal; rowIndex++) {
         double[] values = originalRows[rowIndex];
         int count = values.length;

         for (int col = 0; col < count; col++) {
            double value = values[col];
            if (!Double.isNaN(value)) {
               lo = Math.min(lo, value);
               hi = Math.max(hi, value);
            }
         }
      }

      // Flat data would make the range zero. Widening hi by 1 keeps the scaling divisions nonzero.
      // With no non-NaN values at all, a fixed 0 to 1 range is used.
      if (lo > hi) {
         lo = 0.0;
         hi = 1.0;
      } else if (hi <= lo) {
         hi = lo + 1;
      }

      // The plot area leaves 46 dp on the left for value labels and 28 dp at the bottom for column
      // labels.
      float l = (float)factory.dp(46);
      float r = (float)this.getWidth() - (float)factory.dp(10);
      float t = (float)factory.dp(10);
      float b = (float)this.getHeight() - (float)factory.dp(28);
      int labelColor = ThemeColors.textSecondary;
      Paint text = this.textPaint;
      text.setColor(labelColor);
      text.setTextSize((float)factory.dp(11));
      text.setTypeface(GaugeFonts.labelFont);
      Paint stroke = this.strokePaint;
      stroke.setStrokeWidth(1.0F);
      stroke.setColor(ThemeColors.borderColor);

      int i;
      double v;
      for (i = 0; i < 5; i++) {
         // Guide lines sit at 0, 25, 50, 75 and 100 percent of the range. The y mapping puts lo at
         // the bottom b and hi at the top t; for example, t 10, b 110, lo 0, hi 50 and v 25 give y
         // 60.
         v = lo + (hi - lo) * (double)i / 4.0;
         float y = (float)(b - (b - t) * (v - lo) / (hi - lo));
         cv.drawLine(l, y, r, y, stroke);
         cv.drawText(MapEditor.formatValue(v, this.owner.decimals), 2.0F, y + (float)factory.dp(4), text);
      }

      text.setTextAlign(Paint.Align.CENTER);
      // Column labels are thinned to about eight; for example, 20 samples give step 2 and labels
      // at 0, 2, ..., 18. With fewer than 16 samples, every column is still labelled.
      int step = Math.max(1, grid.sampleCount() / 8);

      for (i = 0; i < grid.sampleCount(); i += step) {
         String label;
         // An index with no entry in editor.labels falls back to its own number.
         if (i >= 0 && i < editor.labels.size()) {
            label = (String)editor.labels.get(i);
         } else {
            label = String.valueOf(i);
         }

         cv.drawText(label, xPosition(this.owner, l, r, i), (float)this.getHeight() - (float)factory.dp(8), text);
      }

      text.setTextAlign(Paint.Align.LEFT);
      float[] intervals = new float[]{(float)factory.dp(4), (float)factory.dp(4)};
      DashPathEffect dash = new DashPathEffect(intervals, 0.0F);

      // Pass 0: original selected rows (dashed), pass 1: other rows, pass 2: selected rows on top.
      for (int pass = 0; pass < 3; pass++) {
         int rowCount = grid.rowCount();

         for (int y = 0; y < rowCount; y++) {
            // A row counts as selected when it lies between sel.a and sel.b, with both ends
            // included.
            t.b_2 sel = this.owner.selectedRange();
            boolean selected;
            if (y <= sel.b && sel.a <= y) {
               selected = true;
            } else {
               selected = false;
            }

            if (!(pass == 0 && !selected
               || pass == 1 && selected
               || pass == 2 && !selected)) {
               double[] values;
               if (pass == 0) {
                  values = originalRows[y];
               } else {
                  values = editedRows[y];
               }

               Path line = this.path;
               line.reset();
               int col = 0;

               for (int count = grid.sampleCount(); col < count; col++) {
                  float px = xPosition(this.owner, l, r, col);
                  float py = (float)(b - (b - t) * (values[col] - lo) / (hi - lo));
                  if (col == 0) {
                     line.moveTo(px, py);
                  } else {
                     line.lineTo(px, py);
                  }
               }

               PathEffect effect;
               if (pass == 0) {
                  effect = dash;
               } else {
                  effect = null;
               }

               stroke.setPathEffect(effect);
               stroke.setStrokeWidth((float)factory.dp(pass != 1 ? 3 : 1));
               int color;
               if (pass == 0) {
                  color = ThemeColors.textSecondary;
               } else if (pass == 1) {
                  // Each unselected row is tinted by its position, 0 for the first row and 1 for
                  // the last. A single row gives 0 because the divisor is kept at no less than 1.
                  // The mask keeps the tint's RGB bits, and the constant supplies the alpha byte.
                  color = MapEditor.tint(this.owner, (float)y / Math.max(1.0F, (float)grid.rowCount() - 1.0F)) & 16777215 | -1761607680;
               } else {
                  color = ThemeColors.secondaryOrange;
               }

               stroke.setColor(color);
               cv.drawPath(line, stroke);
            }
         }
      }

      // Clearing the dash keeps pass 0's effect from carrying into the next frame's guide lines,
      // which use the same paint.
      stroke.setPathEffect(null);
      text.setColor(ThemeColors.textPrimary);
      cv.drawText(
         "Orange = selected row(s) \u00b7 dashed = original file",
         l,
         (float)factory.dp(12) + t,
         text
      );
   }
}
