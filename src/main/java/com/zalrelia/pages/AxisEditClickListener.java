/*
 * Opens an editor dialog for one axis of the map when a dialog button is clicked. It does this
 * only when the grid has an XDF file, a matching axis definition and a value list, the file
 * reports no axis error, and the page is not locked; otherwise the click does nothing. Each axis
 * value is rounded to text and shown in an edit box beside a small label with its current value.
 * After the dialog is shown, its Save button is given a GearboxDialogListener that receives the
 * boxes, the original texts, the rounding mapper and the overlapping tables.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.GridModel;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfAxis;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.ThemeColors;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens a dialog that edits the breakpoint values of the map's x or y axis,
 * one box per value.
 */
public final class AxisEditClickListener implements DialogInterface.OnClickListener {
    public final MapEditor page;
    /**
     * Only the exact string "x" selects the x axis and its values; any other string selects the y
     * axis.
     */
    public final String axis;
    /**
     * Position of the box that gets focus and a full selection when the dialog opens.
     */
    public final int index;

    public AxisEditClickListener(MapEditor page, String axis, int index) {
        this.page = page;
        this.axis = axis;
        this.index = index;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MapEditor page = this.page;
        MainActivity activity = page.activity;
        ViewFactory views = page.views;

        GridModel grid = page.model;
        XdfFile xdf = grid.xdfFile;
        if (xdf != null) {
            XdfAxis axisDef = this.axis.equals("x") ? grid.xAxis : grid.yAxis;
            if (axisDef != null) {
                ArrayList currentValues = this.axis.equals("x") ? page.xValues : page.yValues;
                // Any failed check ends the click silently, with no dialog and no message.
                if (currentValues != null && xdf.axisError(axisDef) == null && !page.isLocked()) {
                    String units = w.g_2.e0(axisDef.units).toString();
                    RoundingMapper roundingMapper = page.roundingFor(axisDef);
                    // Chooses the layout: "x" with no swap gives true (true != false), so the
                    // boxes sit in a scrolling row; "y" with no swap gives false, so they form a
                    // column, and a swap reverses both.
                    boolean flipped = this.axis.equals("x") != page.swapped();
                    // The same overlap list goes into the intro text here and into the Save
                    // listener later.
                    List overlaps = xdf.overlappingTables(page.dataSource, grid, axisDef, currentValues.size());
                    ViewGroup content = views.verticalLayout(20, 8);

                    content.addView(ViewFactory.textView(views,
                            currentValues.size() + " numbers, in the same order as on the map." + MapEditor.overlapNote(overlaps)
                            + "\n\nThe cells don't move, only the numbers they sit at. Undo puts it back.", 14.0f,
                            ThemeColors.textPrimary, 8));

                    // The current values as text, one per box.
                    final ArrayList original = new ArrayList<>(e.s.v0(currentValues));
                    for (Object valueObj : currentValues) {
                        // Each value must be a Number, and the mapper must return a String. Index
                        // i of original matches index i of currentValues.
                        original.add((String) roundingMapper.b(Double.valueOf(((Number) valueObj).doubleValue())));
                    }
                    // Build the numbered boxes.
                    final ArrayList<EditText> boxes = new ArrayList<>(e.s.v0(currentValues));
                    for (int valueIndex = 0; valueIndex < currentValues.size(); valueIndex++) {
                        EditText box = views.editText("", (String) original.get(valueIndex), true);
                        box.setTextSize(15.0F);
                        box.setGravity(17);
                        box.setPadding(views.dp(6), views.dp(10), views.dp(6), views.dp(10));
                        box.setImeOptions(5);
                        boxes.add(box);
                    }
                    // Lay them out in the axis's natural orientation.
                    ViewGroup rows = flipped ? views.horizontalLayout() : views.verticalLayout(0, 0);
                    int rowIndex = 0;
                    for (EditText box : boxes) {
                        LinearLayout cell = flipped ? views.verticalLayout(0, 0) : views.horizontalLayout();
                        cell.setGravity(17);
                        // rowIndex moves in step with the boxes, so label i shows the original
                        // text for box i and turns orange when isChanged reports that value
                        // changed.
                        TextView origin = ViewFactory.textView(views, (String) original.get(rowIndex), 11.5f,
                                this.page.isChanged(rowIndex, this.axis) ? ThemeColors.secondaryOrange : ThemeColors.textSecondary, 8);
                        // In a column, the label is right-aligned, at least 64 dp wide and 10 dp
                        // from its box, so the boxes line up. In a row, it is centred above its
                        // box.
                        origin.setGravity(flipped ? 17 : 8388629);
                        if (!flipped) origin.setMinWidth(views.dp(64));
                        LinearLayout.LayoutParams originParams = new LinearLayout.LayoutParams(-2, -2);
                        if (!flipped) originParams.rightMargin = views.dp(10);
                        cell.addView(origin, originParams);
                        cell.addView(box, new LinearLayout.LayoutParams(views.dp(84), -2));
                        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(-2, -2);
                        cellParams.rightMargin = views.dp(6);
                        cellParams.bottomMargin = views.dp(6);
                        rows.addView(cell, cellParams);
                        rowIndex++;
                    }
                    // Only the row layout needs its own horizontal scroller; the whole content
                    // already sits inside a vertical ScrollView.
                    if (flipped) {
                        HorizontalScrollView scroller = new HorizontalScrollView(activity);
                        scroller.addView(rows);
                        content.addView(scroller, views.marginParams(12));
                    } else {
                        content.addView(rows, views.marginParams(12));
                    }
                    content.addView(ViewFactory.textView(views, "Small number = what it is now (orange = changed from the original file).", 12.5f, ThemeColors.textSecondary, 8));

                    // The units text names the title, for example "rpm" gives "rpm axis"; empty
                    // units give "Axis axis".
                    AlertDialog.Builder axisDialogBuilder = new AlertDialog.Builder(activity).setTitle((units.length() == 0 ? "Axis" : units) + " axis");
                    ScrollView scrollWrap = new ScrollView(activity);
                    scrollWrap.addView(content);
                    // Both buttons start with null listeners. show() must run before getButton,
                    // because AlertDialog creates its buttons only when it is shown.
                    AlertDialog axisDialog = axisDialogBuilder.setView(scrollWrap).setPositiveButton("Save", null).setNegativeButton("Cancel", null).show();

                    // Save gets its own listener so the dialog is not closed automatically.
                    axisDialog.getButton(-1).setOnClickListener(new GearboxDialogListener(boxes, original, this.page, axisDialog, currentValues, roundingMapper, this.axis, axisDef, overlaps));

                    // Focus the requested box, if there is one.
                    EditText focusBox = (EditText) e.q_2.I0(boxes, this.index);
                    if (focusBox != null) {
                        focusBox.requestFocus();
                        focusBox.selectAll();
                    }
                    // getWindow can return null, so the keyboard request is guarded.
                    Window dialogWindow = axisDialog.getWindow();
                    if (dialogWindow != null) {
                        dialogWindow.setSoftInputMode(5);
                    }
                }
            }
        }
    }
}
