/*
 * Runnable for two UI jobs, picked by which constructor set kind. Kind 0 updates an upload button
 * with a progress count. Kind 1 stops recording and opens a modal save dialog for the finished log
 * file. That dialog has a name field, preset name chips when the logAskName preference is on, and
 * Save and Discard buttons whose listeners get the file and screen. count and extra are shared by
 * both kinds: extra holds the batch list or the file, and count holds the finished batches or the
 * sample count.
 */
package app.tasks;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.FileNameConfirmListener;
import com.zalrelia.pages.LogFileActionListener;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.TextFieldSetter;
import com.zalrelia.pages.TextWatcherAdapter;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.util.List;

public final class LogDialogTask implements Runnable {

    public final int kind;
    public final Object target;
    public final int count;
    public final Object extra;

    /**
     * done is the number of batches already finished. The label shows one more than this.
     */
    public LogDialogTask(Button target, int done, List batches) {
        this.kind = 0;
        this.target = target;
        this.count = done;
        this.extra = batches;
    }

    public LogDialogTask(MainScreen screen, File file, int count) {
        this.kind = 1;
        this.target = screen;
        this.extra = file;
        this.count = count;
    }

    @Override
    public final void run() {
        int index = this.kind;
        int done = this.count;
        Object batches = this.extra;
        Object target = this.target;
        switch (index) {
            case 0: {
                TextView button = (Button) target;
                List list = (List) batches;
                // The label shows done plus one over the batch count. For example, done 2 of 5
                // batches gives "Uploading 3/5…".
                done++;
                button.setText(StringUtils.joinTwoIntsThreeStrings(done, list.size(), "Uploading ", "/", "…"));
                return;
            }
            default: {
                MainScreen screen = (MainScreen) target;
                File file = (File) batches;
                // Recording stops as soon as this task runs, before the user picks Save or
                // Discard.
                screen.stopRecording();
                MainActivity activity = screen.activity;
                String prefix = screen.logPrefix();
                boolean askName = activity.getPrefs().getBoolean("logAskName", false);
                ViewFactory ui = screen.ui;
                ViewGroup body = ui.column(20, 6);
                // The stored format BOTH is shown as "XDL + CSV". Any other format string is shown
                // unchanged.
                String format = screen.logFormat().equals("BOTH") ? "XDL + CSV" : screen.logFormat();
                body.addView(ViewFactory.label(ui,
                        done + " samples. Saves as " + format + " into " + StorageManager.relativePath(StorageManager.getLogsDir()) + ".", 13.0F,
                        ThemeColors.textSecondary, 8));
                // With logAskName on, the field starts empty with a hint asking for a description.
                // Otherwise it is pre-filled with the prefix, a dash and logSuffix(prefix).
                EditText nameField = ui.input(
                        askName ? "What was this log? e.g. 3rd gear pull" : "Log name", askName ? "" : prefix + "-" + screen.logSuffix(prefix), false);
                body.addView(nameField);
                if (askName) {
                    // quick-pick chips that fill in a common log name
                    TextFitLinearLayout chips = ui.row();
                    chips.setPadding(0, ui.dp(6), 0, 0);
                    for (String preset : (List<String>) e.o.n0(new String[]{"3rd gear pull", "4th gear pull", "Cruise",
                            "Idle", "Cold start", "Two-step", "Tip-in bog"})) {
                        // Each chip gets a kind 1 TextFieldSetter that holds the name field and
                        // that chip's preset text.
                        View chip = screen.ui.chip(preset, false, ThemeColors.accentBlue, 1.0F, new TextFieldSetter(1, nameField, preset));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                        params.rightMargin = ui.dp(6);
                        chip.setLayoutParams(params);
                        chip.setPadding(ui.dp(12), ui.dp(6), ui.dp(12), ui.dp(6));
                        chips.addView(chip);
                    }
                    HorizontalScrollView scroller = new HorizontalScrollView(activity);
                    scroller.setHorizontalScrollBarEnabled(false);
                    scroller.addView(chips);
                    body.addView(scroller);
                }
                // Because of setCancelable(false), back or an outside tap cannot close the dialog,
                // so the file is handled only through Save or Discard.
                AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(askName ? "Name this log" : "Save log")
                        .setView(body).setPositiveButton("Save", new FileNameConfirmListener(nameField, screen, file, askName, prefix))
                        .setNegativeButton("Discard", new LogFileActionListener(file, screen)).setCancelable(false).show();
                if (askName) {
                    // Save stays disabled until a name is typed
                    View saveButton = dialog.getButton(-1);
                    saveButton.setEnabled(false);
                    // A kind 2 TextWatcherAdapter holding the Save button is attached to the name
                    // field.
                    nameField.addTextChangedListener(new TextWatcherAdapter(2, saveButton));
                    nameField.requestFocus();
                    Window window = dialog.getWindow();
                    // getWindow may return null, and then the input mode is not set.
                    if (window != null) {
                        window.setSoftInputMode(5);
                    }
                }
                return;
            }
        }
    }
}
