/*
 * Click listener whose kind picks the action. Kind 0 runs a ClickTask, 1 toggles the mods section
 * of a TuningModulesPanel and 2 runs an ActionRunnable3. Any other kind shows a dialog comparing
 * the loaded tune with the stock tune. target must be of the type its kind expects, or the cast
 * throws. The dialog is built from the FileLoader's summary: a header with the map count and stock
 * tune, an optional note, a line when nothing differs, a footer, then one row per difference.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import app.tasks.ActionRunnable3;
import app.tasks.ClickTask;
import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.HelpTip;
import com.zalrelia.core.TuneBase;
import com.zalrelia.core.TuneSummary;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ThemeColors;
import java.util.Iterator;
import java.util.List;

public final class ViewClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewClickHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    ((ClickTask) target).run();
                    return;
                }
            case 1:
                {
                    TuningModulesPanel channelSwitch = (TuningModulesPanel) target;
                    // Flips the state by passing the inverse of the panel's current modsOpen
                    // value.
                    channelSwitch.setOpen(!channelSwitch.modsOpen);
                    return;
                }
            case 2:
                {
                    ((ActionRunnable3) target).a();
                    return;
                }
            default:
                {
                    FileLoader page = (FileLoader) target;
                    MainActivity activity = page.activity;
                    ViewFactory views = page.viewFactory;
                    TuneSummary summary = page.summary;
                    // No dialog appears when there is no summary or its status is UNKNOWN.
                    if (summary != null) {
                        List differences = (List) summary.differences;
                        TuneBase.Status status = summary.status;
                        if (status != TuneBase.Status.UNKNOWN) {
                            // Every line goes into one column, which is later wrapped in a
                            // ScrollView so long lists of differences can be scrolled.
                            ViewGroup group = views.newColumn(16, 6);
                            int mapCount = summary.mapCount;
                            String stockName = summary.stockName;
                            String stockId = summary.stockId;
                            // Header naming the number of compared maps, the stock tune's name and
                            // its id in parentheses.
                            group.addView(ViewFactory.makeText(views,
                                    TextHelper.finishWith(new StringBuilder("Compared ").append(mapCount)
                                    .append(" maps and settings with BMW's stock tune ").append(stockName).append(" ("),
                                    stockId, ")."), 13.0F, ThemeColors.textSecondary, 8));
                            String note = summary.note;
                            // The note is added only when present, shown in the caution colour.
                            if (note != null) {
                                group.addView(ViewFactory.makeText(views, note, 13.0F, ThemeColors.cautionAmber, 8),
                                        views.topMargin(6));
                            }
                            // The all-stock line appears only when there are no differences; the
                            // footer about single settings is added in every case.
                            if (differences.isEmpty()) {
                                group.addView(ViewFactory.makeText(views, "All of them are BMW's own.", 14.0F,
                                        ThemeColors.textPrimary, 8), views.topMargin(8));
                            }
                            group.addView(ViewFactory.makeText(views,
                                    "Single settings like the rev limit aren't checked.", 13.0F,
                                    ThemeColors.textSecondary, 8), views.topMargin(6));
                            // Each difference becomes a row of title, explanation and symbol name,
                            // padded 10 dp from the row above.
                            for (Iterator iterator = differences.iterator(); iterator.hasNext();) {
                                HelpTip tip = (HelpTip) iterator.next();
                                LinearLayout row = views.newColumn(0, 0);
                                row.setPadding(0, views.dp(10), 0, 0);
                                row.addView(views.makeTitle(tip.title, 14.5F, ThemeColors.textPrimary, true));
                                row.addView(ViewFactory.makeText(views, tip.how, 13.5F,
                                        ThemeColors.textSecondary, 8));
                                // Zero-width spaces let long symbol names wrap at underscores
                                row.addView(ViewFactory.makeText(views, w.o.z(tip.name, "_", "_\u200b"), 11.5F,
                                        ThemeColors.textSecondary, 8));
                                group.addView(row);
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                    .setTitle(status == TuneBase.Status.STOCK ? "BMW stock maps" : "Changed from BMW stock");
                            ScrollView scrollView = new ScrollView(activity);
                            scrollView.addView(group);
                            // Close has no listener, so pressing it only dismisses the dialog.
                            builder.setView(scrollView).setPositiveButton("Close", null).show();
                        }
                    }
                    return;
                }
        }
    }
}
