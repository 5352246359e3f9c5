/*
 * Confirm handler for the map editor's VE correction dialog. It first logs a summary line built
 * from the chosen value, channel title, sample count, session label, VE source and loop note. When
 * the chosen value is 0, it then stops with a "Nothing changed" message. Otherwise it reads the
 * stored marker for this map from preferences. If the stored samples label matches but the stored
 * version is missing or differs from the current history version, it asks for confirmation through
 * MatrixConfirmListener. In every other case it calls MapEditor.applyCorrection directly.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.zalrelia.MainActivity;

import java.util.List;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;
import app.tasks.TextHelper;

public final class VeCorrectionConfirmListener implements DialogInterface.OnClickListener {
    public final MapEditor screen;
    /**
     * The holder is read at click time, so the choice as it stands when the button is pressed is
     * the one used.
     */
    public final refs.IntHolder choice;
    public final List samples;
    public final app.runtime.Ref veTable;
    public final boolean fromTrims;
    public final TextView status;
    public final app.runtime.Ref cells;

    public VeCorrectionConfirmListener(MapEditor screen, refs.IntHolder checkedItem, List samples, app.runtime.Ref table, boolean fromTrims, TextView status, app.runtime.Ref cells) {
        this.screen = screen;
        this.choice = checkedItem;
        this.samples = samples;
        this.veTable = table;
        this.fromTrims = fromTrims;
        this.status = status;
        this.cells = cells;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MapEditor mapEditor = this.screen;
        MainActivity context = mapEditor.activity;
        String channel = mapEditor.channel.title;
        int level = this.choice.value;
        int count = this.samples.size();
        String sessionLabel = mapEditor.sessionLabel;
        if (sessionLabel == null) {
            // This fallback text appears only in the log line.
            sessionLabel = "this session";
        }
        String mapName = ((MapEditor$VeSource) this.veTable.value).name();
        String loopNote = this.fromTrims ? "loop guessed from trims" : "loop flags";
        context.logMessage(TextHelper.buildWithInt("Correct VE on ", level, channel, ": ", " cells to change, ").append(count).append(" samples (").append(sessionLabel).append("), from ").append(mapName).append(", ").append(loopNote).toString());
        MapEditor mapEditor2 = this.screen;
        int i2 = this.choice.value;
        // A zero choice only shows the current status text under "Nothing changed" and applies
        // nothing. The log line above has already been written either way.
        if (i2 == 0) {
            context.showMessage("Nothing changed", this.status.getText().toString());
            return;
        }
        // The cast is unchecked: cells.value must hold a double[][], or this line throws
        // ClassCastException.
        double[][] dArr = (double[][]) this.cells.value;
        // Stored as "<samples label>|<history version>" of the last applied correction
        String stored = context.getPrefs().getString(mapEditor2.prefsKey(), null);
        if (stored != null) {
            String storedLabel = w.g_2.b0(stored, '|');
            // toIntOrNull returns null for a missing or non-numeric version part instead of
            // throwing, and the check below treats null as a mismatch.
            Integer intOrNull = StringsKt.toIntOrNull(w.g_2.Y(stored, '|', stored));
            // Only a stored label equal to labelFor(samples) can lead to the warning. Any other
            // stored label, or no stored value at all, goes straight to the apply call.
            if (storedLabel.equals(mapEditor2.labelFor(this.samples))) {
                int historyVersion = mapEditor2.historyVersion();
                // When both the label and the version match, the correction is applied without
                // asking. A different or unreadable version shows the dialog instead.
                if (intOrNull == null || intOrNull.intValue() != historyVersion) {
                    // "Apply anyway" hands the same screen, samples, choice and cells to
                    // MatrixConfirmListener. "Cancel" has no listener and only closes the dialog.
                    new AlertDialog.Builder(context).setTitle("Already applied").setMessage("You already applied a correction from these samples. Applying again doubles it. Clear history or log again first.").setPositiveButton("Apply anyway", new MatrixConfirmListener(this.screen, this.samples, i2, dArr)).setNegativeButton("Cancel", null).show();
                    return;
                }
            }
        }
        // This is reached when nothing is stored, when the label differs, or when the stored
        // version equals the current one.
        MapEditor.applyCorrection(this.screen, this.samples, i2, dArr);
    }
}
