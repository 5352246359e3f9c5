/*
 * Handles clicks on two unrelated controls, and the constructor that builds it picks the branch.
 * Case 0 opens a "Your gearbox" chooser listing each gearbox's name and passes the pick to
 * DialogClickHandler3 with the inputs, labels, originals and result holder. The other branch
 * checks a table edit for MapEditor. It compares each box's trimmed text with its original, parses
 * only the boxes that changed, and lays those values over the current ones. It requires the merged
 * values to move strictly in one direction. It then calls applyEdit with the changed positions
 * only. Each error shows a message and returns, leaving the dialog open.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.XdfAxis;

import app.tasks.TextHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class GearboxDialogListener implements View.OnClickListener {
    public final int caseIndex;
    public final Object owner;
    /**
     * In the edit branch, this holds one EditText per value. The box's position in this list is
     * the key used in edits.
     */
    public final ArrayList boxes;
    public final Object resultRef;
    public final Object values;
    public final Object formatter;
    public final Object title;
    public final Object settings;
    public final Object items;
    /**
     * This must line up with boxes by index. originals.get(index) is the text a box must differ
     * from before it counts as edited.
     */
    public final ArrayList originals;

    public GearboxDialogListener(ArrayList boxes, ArrayList originals, MapEditor page, AlertDialog dialog, List values, RoundingMapper formatter, String tableName, XdfAxis table, List items) {
        this.caseIndex = 1;
        this.boxes = boxes;
        this.originals = originals;
        this.owner = page;
        this.resultRef = dialog;
        this.values = values;
        this.formatter = formatter;
        this.title = tableName;
        this.settings = table;
        this.items = items;
    }

    public GearboxDialogListener(MainScreen page, ArrayList gearboxes, q.n_2 resultRef, TextView firstLabel, TextView secondLabel, EditText firstInput, EditText secondInput, LinearLayout items, ArrayList originals) {
        this.caseIndex = 0;
        this.owner = page;
        this.boxes = gearboxes;
        this.resultRef = resultRef;
        this.values = firstLabel;
        this.formatter = secondLabel;
        this.title = firstInput;
        this.settings = secondInput;
        this.items = items;
        this.originals = originals;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0: {
                MainScreen page = (MainScreen) this.owner;
                AlertDialog.Builder builder = new AlertDialog.Builder(page.activity).setTitle("Your gearbox");
                ArrayList gearboxes = this.boxes;
                // The names are read from each element's b field in list order, so a choice's
                // position also matches gearboxes.
                ArrayList names = new ArrayList<>(e.s.v0(gearboxes));
                int size = gearboxes.size();
                for (int i = 0; i < size; i++) {
                    Object gearbox = gearboxes.get(i);
                    names.add((String) ((d.b_2) gearbox).b);
                }
                // A null Cancel listener leaves Android's default behaviour, which only closes the
                // chooser.
                builder.setItems((CharSequence[]) names.toArray(new String[0]), new DialogClickHandler3((EditText) this.title, (EditText) this.settings, (LinearLayout) this.items, (TextView) this.values, (TextView) this.formatter, gearboxes, this.originals, (q.n_2) this.resultRef)).setNegativeButton("Cancel", null).show();
                return;
            }
            default: {
                MapEditor page = (MapEditor) this.owner;
                MainActivity mainActivity = page.activity;
                Dialog dialog = (AlertDialog) this.resultRef;
                List current = (List) this.values;
                RoundingMapper formatter = (RoundingMapper) this.formatter;
                String tableName = (String) this.title;
                XdfAxis table = (XdfAxis) this.settings;
                HashMap edits = new HashMap<>();
                Iterator it = this.boxes.iterator();
                // This acts as a 0/1 flag. It stays 0, which means falling, unless the check below
                // sets it.
                int increasing = 0;
                int index = 0;
                while (it.hasNext()) {
                    // boxNumber is 1-based and is used only in the error message, while index
                    // stays 0-based for edits and originals.
                    int boxNumber = index + 1;
                    String text = TextHelper.trimmedText((EditText) it.next());
                    // Unchanged boxes are never parsed, so a box left as it was cannot fail the
                    // number check.
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(text, this.originals.get(index))) {
                        Double parsed = w.m_2.q(w.o.y(text, ',', '.'));
                        // NaN fails because abs(NaN) <= MAX_VALUE is false, and so does infinity.
                        // The first bad box stops the whole edit before anything is applied.
                        if (parsed == null || !(Math.abs(parsed.doubleValue()) <= Double.MAX_VALUE)) {
                            mainActivity.showMessage("Not a number", "Box " + boxNumber + " isn't a number.");
                            return;
                        }
                        edits.put(index, parsed);
                    }
                    index = boxNumber;
                }
                // With nothing changed, the dialog closes without calling applyEdit.
                if (edits.isEmpty()) {
                    dialog.dismiss();
                    page.showToast("No change");
                    return;
                }
                t.b_2 indices = e.r_2.m0(current);
                ArrayList updated = new ArrayList<>(e.s.v0(indices));
                Iterator indexIt = indices.iterator();
                while (indexIt.hasNext()) {
                    int position = ((Number) indexIt.next()).intValue();
                    Double edited = (Double) edits.get(position);
                    // Each position takes the edited value if there is one, otherwise the current
                    // value, so updated matches current in order.
                    updated.add(Double.valueOf(edited != null ? edited.doubleValue() : ((Number) current.get(position)).doubleValue()));
                }
                // decides whether the boxes have to rise or fall; fewer than two values count as rising
                if (current.size() < 2 || ((Number) e.q_2.L0(current)).doubleValue() >= ((Number) e.q_2.G0(current)).doubleValue()) {
                    increasing = 1;
                }
                // This scans neighbours starting at position 1 and stops at the first pair that
                // breaks the direction. Equal neighbours fail either way. For example, rising
                // values 1, 3, 3 stop at position 2, because 3 <= 3.
                Iterator pairIt = n.o.o(1, updated.size()).iterator();
                Object found = null;
                while (pairIt.hasNext()) {
                    Object next = pairIt.next();
                    int position = ((Number) next).intValue();
                    double value = ((Number) updated.get(position)).doubleValue();
                    double previous = ((Number) updated.get(position - 1)).doubleValue();
                    if (increasing != 0 ? value <= previous : value >= previous) {
                        found = next;
                        break;
                    }
                }
                Integer outOfOrder = (Integer) found;
                if (outOfOrder != null) {
                    // Both offending values pass through formatter so the message shows them the
                    // way the table displays them.
                    Object before = formatter.b(updated.get(outOfOrder.intValue() - 1));
                    Object after = formatter.b(updated.get(outOfOrder.intValue()));
                    String direction = increasing != 0 ? "up" : "down";
                    mainActivity.showMessage("Out of order", before + " then " + after + ": the numbers have to keep going " + direction + " from one box to the next.");
                    return;
                }
                // The dialog closes only when applyEdit returns true; otherwise it stays open.
                if (page.applyEdit(tableName, table, edits, ((List) this.items).size())) {
                    dialog.dismiss();
                    return;
                }
                return;
            }
        }
    }
}
