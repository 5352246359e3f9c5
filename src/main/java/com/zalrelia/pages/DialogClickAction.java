/*
 * Sends a dialog click to one of seven actions on the stored target, picked by kind. The actions
 * are: finishing a task with null, reporting a yes/no choice, applying or resetting the gauge
 * theme, refreshing the tuning modules, running a read-complete action, and starting a Wi-Fi
 * adapter probe. The target is held as a plain Object and cast only inside onClick, so a wrong
 * kind and target pair goes unnoticed until a click. Most cases return at once after one call, but
 * the default case builds and shows a dialog and then starts a background thread.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.MainTaskRunnable;
import com.zalrelia.MainActivity;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GaugeTheme;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.ThemePalette;

// Dialog button handler; kind selects which action runs on the target.
public final class DialogClickAction implements DialogInterface.OnClickListener {
    /**
     * Chooses the target's type: 0 ContinuationTask, 1 SearchFilterCallback, 2 GaugeTheme, 3
     * MainScreen, 4 TuningModulesPanel, 5 ReadCompleteAction, otherwise ConnectTunePage. A
     * mismatch fails the cast.
     */
    public final int kind;
    public final Object target;

    public DialogClickAction(int i, Object target) {
        this.kind = i;
        this.target = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface _dialog, int i) {
        int kind = this.kind;
        boolean chosen = false;
        switch (kind) {
            case 0:
                ((ContinuationTask) this.target).b(null);
                return;
            case 1:
                SearchFilterCallback searchFilterCallback = (SearchFilterCallback) this.target;
                // Only the first list item has index 0. Button presses arrive as negative
                // constants such as DialogInterface.BUTTON_POSITIVE (-1), so any button reports
                // false.
                if (i == 0) {
                    chosen = true;
                }
                searchFilterCallback.b(Boolean.valueOf(chosen));
                return;
            case 2:
                GaugeTheme gaugeTheme = (GaugeTheme) this.target;
                int themeColor = ThemePalette.primaryColor;
                ThemePalette.applyTheme(gaugeTheme);
                return;
            case 3:
                MainScreen dashboardPage = (MainScreen) this.target;
                int themeColor2 = ThemePalette.primaryColor;
                // Resetting does more than case 2. Besides applying DEFAULT, it deletes the stored
                // "gaugeTheme" preference and rebuilds the grid, both after the theme has already
                // changed.
                ThemePalette.applyTheme(GaugeTheme.DEFAULT);
                dashboardPage.activity.getPrefs().edit().remove("gaugeTheme").apply();
                dashboardPage.rebuildGrid();
                return;
            case 4:
                ((TuningModulesPanel) this.target).refresh();
                return;
            case 5:
                ((ReadCompleteAction) this.target).a();
                return;
            default:
                final MainActivity activity = ((ConnectTunePage) this.target).activity;
                // When canProceed() returns false, nothing happens at all. MainActivity.busy is
                // set only once the probe is really going to start.
                if (activity.canProceed()) {
                    MainActivity.busy = true;
                    TextView statusView = ViewFactory.makeText(activity.getUi(), "Starting…", 12.0f, ThemeColors.textPrimary, 8);
                    statusView.setTypeface(Typeface.MONOSPACE);
                    statusView.setTextIsSelectable(true);
                    AlertDialog.Builder title = new AlertDialog.Builder(activity).setTitle("📡 Probing Wi-Fi adapter");
                    ScrollView scrollView = new ScrollView(activity);
                    ViewGroup column = activity.getUi().paddedColumn(16, 8);
                    column.addView(statusView);
                    scrollView.addView(column);
                    // The dialog is not cancelable, so back presses and outside taps can't close
                    // it. The Close button has a null listener and only dismisses the dialog.
                    AlertDialog dialog = title.setView(scrollView).setPositiveButton("Close", null).setCancelable(false).show();
                    StringBuilder sb = new StringBuilder();
                    // The work runs on a new thread off the main thread. The runnable receives the
                    // activity, the empty StringBuilder, the status view and the open dialog, with
                    // the constant 2 as its last argument.
                    new Thread(new MainTaskRunnable(activity, sb, statusView, dialog, 2)).start();
                    return;
                }
                return;
        }
    }
}
