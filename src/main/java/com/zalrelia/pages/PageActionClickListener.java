/*
 * Handles clicks for three jobs picked by action: saving a dyno sheet, toggling that sheet's paper
 * style, and saving a graph math definition from a dialog. The seven generic slots are cast back
 * to the types each branch expects, so callers must put the objects into the matching constructor
 * positions. The seven-argument constructor fixes action 1 and maps its arguments onto those
 * slots. Both dyno branches end by refilling the sheet through DynoHelper.fillDynoSheet. The math
 * branch reads the graphMath preference, updates the list and writes it back through
 * saveGraphMath.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.tasks.StorageManager;
import app.tasks.TextHelper;

import com.zalrelia.MainActivity;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.MathDef;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.ui.Reading;
import com.zalrelia.ui.GrowButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Click handler for the dyno sheet buttons (save, paper toggle) and the graph math dialog. */
public final class PageActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * What each slot holds depends on action; the casts at the top of each case show the expected
     * type.
     */
    public final Object holder;
    public final Object state;
    public final Object session;
    public final Object panel;
    public final Object dialogView;
    public final KeyEvent.Callback callback;
    public final Object layout;

    public PageActionClickListener(Object holder, Object state, Object session, Object panel, Object dialogView, KeyEvent.Callback callback, Object layout, int action) {
        this.action = action;
        this.holder = holder;
        this.state = state;
        this.session = session;
        this.panel = panel;
        this.dialogView = dialogView;
        this.callback = callback;
        this.layout = layout;
    }

    /**
     * Paper-toggle listener. Its slot order is the one both dyno branches read, so case 0 must be
     * built through the general constructor with the same order.
     */
    public PageActionClickListener(LinearLayout sheetLayout, DynoHelper dynoPage, Reading chart, GrowButton paperCheck, GrowButton benchCheck, q.j_2 updating, q.n_2 sheetRef) {
        this.action = 1;
        this.holder = sheetRef;
        this.state = updating;
        this.session = dynoPage;
        this.panel = chart;
        this.dialogView = paperCheck;
        this.callback = benchCheck;
        this.layout = sheetLayout;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                q.n_2 _sheetRef = (q.n_2) this.holder;
                q.j_2 _updating = (q.j_2) this.state;
                DynoHelper dynoPage = (DynoHelper) this.session;
                MainActivity activity2 = (MainActivity) dynoPage.context;
                Reading _chart = (Reading) this.panel;
                GrowButton _paperCheck = (GrowButton) this.dialogView;
                GrowButton _benchCheck = (GrowButton) this.callback;
                LinearLayout _sheetLayout = (LinearLayout) this.layout;

                try {
                    // Exports first. The updating object's a flag is set and the sheet refilled
                    // only if the export succeeds. A failure shows the exception's message, or its
                    // toString when the message is null.
                    CsvLogParser.exportDynoRun(StorageManager.getRootDir(), (Sheet) _sheetRef.b);
                    _updating.a = true;
                    DynoHelper.fillDynoSheet(_sheetLayout, dynoPage, _chart, _paperCheck, _benchCheck, _updating, _sheetRef);
                    activity2.logMessage("Dyno sheet saved: " + ((Sheet) _sheetRef.b).title);
                    Toast.makeText(activity2, "Saved to Dyno history", 0).show();
                } catch (Exception ex) {
                    String mgr = ex.getMessage();
                    if (mgr == null) {
                        mgr = ex.toString();
                    }

                    activity2.showMessage("Couldn't save", mgr);
                }

                return;
            }
            case 1: {
                DynoHelper dynoPage = (DynoHelper) this.session;
                Reading _chart = (Reading) this.panel;
                q.n_2 _sheetRef = (q.n_2) this.holder;
                GrowButton _paperCheck = (GrowButton) this.dialogView;
                GrowButton _benchCheck = (GrowButton) this.callback;
                q.j_2 _updating = (q.j_2) this.state;
                LinearLayout _sheetLayout = (LinearLayout) this.layout;
                MainActivity activity2 = (MainActivity) dynoPage.context;
                // Flips dynoPaper, which defaults to true, so the first tap stores false. The
                // sheet is then redrawn with the new value.
                boolean z = !activity2.getPrefs().getBoolean("dynoPaper", true);
                activity2.getPrefs().edit().putBoolean("dynoPaper", z).apply();
                DynoHelper.fillDynoSheet(_sheetLayout, dynoPage, _chart, _paperCheck, _benchCheck, _updating, _sheetRef);
                return;
            }
            default: {
                EditText _nameBox = (EditText) this.holder;
                EditText _unitBox = (EditText) this.state;
                EditText _formulaBox = (EditText) this.session;
                DynoHelper dynoPage = (DynoHelper) this.panel;
                MathDef _def = (MathDef) this.dialogView;
                AlertDialog dialog2 = (AlertDialog) this.callback;
                StageProgressListener _mart = (StageProgressListener) this.layout;
                String nm = TextHelper.trimmedText(_nameBox);
                String un = TextHelper.trimmedText(_unitBox);
                String ml = TextHelper.trimmedText(_formulaBox);
                // An empty trimmed name does nothing and leaves the dialog open.
                if (nm.length() == 0) {
                    return;
                }

                SharedPreferences p = ((MainActivity) dynoPage.context).getPrefs();
                // The casts below take the stored next-id counter from a and the definition list
                // from b.
                d.b_2 parsed = TuneUtil.parseGraphMath(p.getString("graphMath", (String) null));
                int nextId = ((Number) parsed.a).intValue();
                List list2 = (List) parsed.b;
                if (_def == null) {
                    // New definition: its id follows both the stored counter and the highest id on disk.
                    int maxOnDisk = 0;
                    Iterator defs = list2.iterator();
                    if (defs.hasNext()) {
                        Integer maxOnDiskX = ((MathDef) defs.next()).mathId;

                        while (defs.hasNext()) {
                            Integer candidate = ((MathDef) defs.next()).mathId;
                            if (((Comparable) maxOnDiskX).compareTo(candidate) < 0) {
                                maxOnDiskX = candidate;
                            }
                        }

                        maxOnDisk = maxOnDiskX;
                    }

                    // Example: counter 3 with ids 2 and 7 gives id 8 and saves counter 9. An empty
                    // list gives the larger of the counter and 1.
                    int id = Math.max(nextId, maxOnDisk + 1);
                    dynoPage.saveGraphMath(e.q_2.T0(list2, new MathDef(nm, id, un, ml)), id + 1);
                    dialog2.dismiss();
                    // A new definition passes its key MATH_<id> to the listener; editing passes
                    // null instead.
                    _mart.c("MATH_" + id, e.b0.a);
                } else {
                    // Editing: replace the definition with the same id, keep the rest.
                    ArrayList updated = new ArrayList(e.s.v0(list2));
                    // Every definition with another id keeps its place and order, and the counter
                    // is saved unchanged.
                    for (MathDef r : (List<MathDef>) list2) {
                        int id = _def.mathId;
                        if (r.mathId == id) {
                            r = new MathDef(nm, id, un, ml);
                        }
                        updated.add(r);
                    }
                    dynoPage.saveGraphMath(updated, nextId);
                    dialog2.dismiss();
                    _mart.c((String) null, e.b0.a);
                }
                return;
            }
        }
    }
}
