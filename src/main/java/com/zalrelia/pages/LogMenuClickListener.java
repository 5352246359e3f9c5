/*
 * Handles clicks for two graph-page controls: kind 0 toggles playback, and any other kind opens a
 * log menu dialog. The menu is a scrollable column of buttons for opening a log, dyno history, the
 * just-recorded log, sharing the open log, playing it on the gauges, and closing it. Every button
 * handler receives the same ref$ObjectRef. Its b field is filled with the AlertDialog only after
 * show() returns.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

public final class LogMenuClickListener implements View.OnClickListener {
    public final int kind;
    public final GraphPage host;

    public LogMenuClickListener(GraphPage host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.host.togglePlayback();
                return;
            default:
                // This is created before any button because each handler is built with it. It
                // stays empty until the dialog exists.
                final q.n_2 ref$ObjectRef = new q.n_2();
                final GraphPage page = this.host;
                ViewGroup group = page.ui.column(20, 6);
                group.addView(page.ui.bigButton("Open a log (.xdl / .csv)", com.zalrelia.ui.ThemeColors.okGreen, 50, new DialogActionHandler(ref$ObjectRef, page, 0)));
                View dynoButton = page.ui.button("\ud83d\udcc2 Dyno history", com.zalrelia.ui.ThemeColors.secondaryOrange, new DialogActionHandler(ref$ObjectRef, page, 1));
                dynoButton.setLayoutParams(page.ui.topMargin(8));
                group.addView(dynoButton);
                File file = MainScreen.currentLogFile;
                if (file != null) {
                    // The recorded log is offered only if it is still a regular file and differs
                    // from the log already open. If that same file is being viewed, the button and
                    // its name caption are left out.
                    if (!file.isFile() || file.equals(page.logFile)) {
                        file = null;
                    }
                    if (file != null) {
                        group.addView(page.ui.button("Open the log you just recorded", com.zalrelia.ui.ThemeColors.alertRed, new DialogDismissTask(ref$ObjectRef, page, file, 0)));
                        com.zalrelia.core.ViewFactory ui = page.ui;
                        String name = file.getName();
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                        // The file name is shown as a small caption under the button, indented by
                        // a few dp.
                        TextView nameView = com.zalrelia.core.ViewFactory.textView(ui, name, 12.5f, com.zalrelia.ui.ThemeColors.textSecondary, 8);
                        nameView.setPadding(page.ui.dp(4), page.ui.dp(2), 0, 0);
                        group.addView(nameView);
                    }
                }
                File file2 = page.logFile;
                if (file2 != null) {
                    // Share appears only when the open log still exists as a regular file.
                    File file3 = file2.isFile() ? file2 : null;
                    if (file3 != null) {
                        group.addView(page.ui.button("Share this log", com.zalrelia.ui.ThemeColors.accentBlue, new DialogDismissTask(ref$ObjectRef, page, file3, 1)));
                    }
                }
                group.addView(page.ui.button("Play it on the gauges (Live)", com.zalrelia.ui.ThemeColors.cautionAmber, new DialogActionHandler(ref$ObjectRef, page, 2)));
                group.addView(page.ui.button("Close this log", com.zalrelia.ui.ThemeColors.accentBlue, new DialogActionHandler(ref$ObjectRef, page, 3)));
                AlertDialog.Builder builder = new AlertDialog.Builder(page.activity);
                com.zalrelia.core.LogDefinition logDefinition = page.log;
                // The title falls back to "Log" when no log definition is loaded or its name is
                // null.
                String str = "Log";
                if (logDefinition != null) {
                    String str2 = logDefinition.name;
                    if (str2 != null) {
                        str = str2;
                    }
                }
                AlertDialog.Builder title = builder.setTitle(str);
                ScrollView scrollView = new ScrollView(page.activity);
                scrollView.addView(group);
                final AlertDialog show = title.setView(scrollView).setNegativeButton("Cancel", null).show();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(show, "show(...)");
                // This is set only after show(), so a handler that reads b gets the shown dialog.
                // Before this line runs, b is unset.
                ref$ObjectRef.b = show;
                return;
        }
    }
}
