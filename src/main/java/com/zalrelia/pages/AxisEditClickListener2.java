/*
 * Handles the confirm click of a dialog that edits one axis breakpoint. It reads the typed text,
 * parses it, checks that it lies strictly between its neighbouring values, and passes a one-entry
 * edit map to MapEditor.applyEdit. Nothing changes and no message appears when the text equals the
 * original value as given by axis.b, or when the text does not parse.
 */
package com.zalrelia.pages;

import android.content.DialogInterface;
import android.widget.EditText;

import com.zalrelia.core.XdfAxis;

import app.tasks.TextHelper;

import java.util.List;
import java.util.Map;

/** Applies a single edited axis value, refusing values that would break the axis order. */
public final class AxisEditClickListener2 implements DialogInterface.OnClickListener {
    public final EditText input;
    public final RoundingMapper axis;
    public final double originalValue;
    /**
     * Either bound may be null, which means that side has no limit.
     */
    public final Double minValue;
    public final Double maxValue;
    public final MapEditor owner;
    public final String axisName;
    public final XdfAxis table;
    public final int index;
    /**
     * This is held as Object but is always set from the constructor's List, so the cast to List
     * before size below holds.
     */
    public final Object neighbours;
    public AxisEditClickListener2(EditText input, RoundingMapper axis, double originalValue, Double minValue, Double maxValue, MapEditor owner, String axisName, XdfAxis table, int index, List neighbours) { this.input = input; this.axis = axis; this.originalValue = originalValue; this.minValue = minValue; this.maxValue = maxValue; this.owner = owner; this.axisName = axisName; this.table = table; this.index = index; this.neighbours = neighbours; }
    @Override public final void onClick(DialogInterface dialog, int which) {
        EditText input = this.input;
        String text = TextHelper.textOf(input);
        Double original = originalValue;
        RoundingMapper axis = this.axis;
        // Unchanged text means the user left the shown value as it was, so no edit is sent.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(text, axis.b(original))) {
            Double value = w.m_2.q(w.o.y(input.getText().toString(), ',', '.'));
            if (value != null) {
                double doubleValue = value;
                Double minValue = this.minValue;
                Double maxValue = this.maxValue;
                MapEditor owner = this.owner;
                // Bounds are exclusive. With minValue 1000 and maxValue 2000, the values 1000 and
                // 2000 are refused and 1500 passes. A null bound is skipped and shows as a dash in
                // the message.
                if (minValue != null && doubleValue <= minValue || maxValue != null && doubleValue >= maxValue) {
                    owner.activity.showMessage("Out of order",
                            TextHelper.concatFive("It has to be between ",
                            minValue != null ? (String) axis.b(Double.valueOf(minValue.doubleValue())) : "\u2014", " and ",
                            maxValue != null ? (String) axis.b(Double.valueOf(maxValue.doubleValue())) : "\u2014",
                            ". Change the neighbour first, or use Whole axis to move several at once."));
                    return;
                }
                Integer position = this.index;
                // The map holds only this index and its new value, so only one breakpoint changes.
                Map edits = e.e0.p0(new d.b_2(position, value));
                int count = ((List) neighbours).size();
                owner.applyEdit(axisName, table, edits, count);
            }
        }
    }
}
