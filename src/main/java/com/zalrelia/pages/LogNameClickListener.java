/*
 * Click handler for the main screen. Mode 0 builds and shows the log name dialog. The dialog has a
 * name field filled in from logBaseName, preset chips, a format row backed by a shared holder, and
 * a Next log preview with a reset button. The field's text watcher, the reset button and one first
 * call to updateLogName all share the field, the preview, the button and a reset flag. The Save
 * button gets the field, the format holder and that same flag.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import app.tasks.StorageManager;
import app.tasks.TextHelper;
import app.tasks.ValueTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Mode 0 opens the log name dialog; every other mode clears the fault.
 */
public final class LogNameClickListener implements View.OnClickListener {
    public final int mode;
    public final MainScreen page;

    public LogNameClickListener(MainScreen page, int mode) {
        this.mode = mode;
        this.page = page;
    }

    @Override
    public final void onClick(View view) {
        MainScreen page = this.page;
        switch (this.mode) {
            case 0: {
                MainActivity activity = page.activity;
                ViewFactory factory = page.viewFactory;
                ViewGroup group = factory.verticalBox(20, 6);
                EditText nameField = ViewFactory.labeledField(factory, "Log name", page.logBaseName(), 4);
                group.addView(nameField);
                group.addView(ViewFactory.caption(factory, "Numbers are added for you: name-1, name-2, name-3\u2026",
                        12.5f, ThemeColors.textSecondary, 8));
                // Locale.US keeps the weekday and month names in English whatever the device
                // language is; the pattern gives the full weekday, the short month and the day
                // number.
                String today = new SimpleDateFormat("EEEE MMM d", Locale.US).format(new Date());
                TextFitLinearLayout presets = factory.horizontalBox();
                presets.setPadding(0, factory.dp(6), 0, 0);
                // The first preset is today's text followed by the word log, and the other three
                // are fixed.
                String[] presetNames = new String[4];
                presetNames[0] = TextHelper.appendToBuilder(new StringBuilder(), today, " log");
                presetNames[1] = "Street pull";
                presetNames[2] = "Track day";
                presetNames[3] = "Dyno";
                // Each preset becomes a chip whose TextFieldSetter is given the name field and the
                // text of that preset.
                for (String preset : (List<String>) e.o.n0(presetNames)) {
                    presets.addView(page.viewFactory.chip(preset, false, ThemeColors.secondaryOrange, 1.0f,
                            new TextFieldSetter(0, nameField, preset)));
                }
                HorizontalScrollView presetScroller = new HorizontalScrollView(activity);
                presetScroller.setHorizontalScrollBarEnabled(false);
                presetScroller.addView(presets);
                group.addView(presetScroller);
                TextView saveAsTitle = ViewFactory.sectionTitle(factory, "Save as");
                saveAsTitle.setPadding(0, factory.dp(14), 0, 0);
                group.addView(saveAsTitle);
                // formatRef is one mutable holder passed to both fillLogFormats and the Save
                // action, and it starts at the current log format.
                q.n_2 formatRef = new q.n_2();
                formatRef.b = page.getLogFormat();
                TextFitLinearLayout formats = factory.horizontalBox();
                MainScreen.fillLogFormats(formats, page, formatRef);
                group.addView(formats);
                group.addView(ViewFactory.caption(factory,
                        "XDL opens in TunerPro RT. CSV opens in MegaLogViewer, Excel or Sheets. Both play back in this app. Saved in "
                        .concat(StorageManager.relativePath(StorageManager.getLogsDir())), 12.0f, ThemeColors.textSecondary, 8));
                // resetFlag is shared by the reset button handler, the text watcher, updateLogName
                // and the Save action.
                q.j_2 resetFlag = new q.j_2();
                TextFitLinearLayout nextRow = factory.horizontalBox();
                // Gravity 16 is Gravity.CENTER_VERTICAL, which lines the preview column up with
                // the button.
                nextRow.setGravity(16);
                nextRow.setPadding(0, factory.dp(14), 0, 0);
                ViewGroup nextColumn = factory.verticalBox(0, 0);
                TextView nextName = new TextView(activity);
                nextName.setTextSize(16.0f);
                nextName.setTypeface(GaugeFonts.unitFont);
                nextName.setTextColor(ThemeColors.textPrimary);
                nextName.setMaxLines(1);
                nextName.setEllipsize(TextUtils.TruncateAt.END);
                nextColumn.addView(factory.label("Next log", 12.5f, ThemeColors.textSecondary, true));
                nextColumn.addView(nextName);
                GrowButton resetButton = factory.button("\u21ba Reset to 1", ThemeColors.secondaryOrange, new ValueTask(23));
                // The reset handler and the field's watcher get the same field, preview, page,
                // button and flag, so both act on one shared state.
                resetButton.setOnClickListener(new DialogClickHandler2(nameField, nextName, page, resetButton, resetFlag));
                nameField.addTextChangedListener(new FilterTextWatcher(nameField, nextName, page, resetButton, resetFlag));
                // A width of 0 with weight 1 gives the preview column all the width the button
                // leaves; -2 is WRAP_CONTENT, so the button keeps its own width at a height of 44
                // dp.
                nextRow.addView(nextColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                nextRow.addView(resetButton, new LinearLayout.LayoutParams(-2, factory.dp(44)));
                // This is called once here so the preview and the button are set up before
                // anything is typed.
                MainScreen.updateLogName(nameField, nextName, page, resetButton, resetFlag);
                group.addView(nextRow);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Log name");
                // The content sits in a ScrollView so the dialog body can scroll when it is taller
                // than the space it gets.
                ScrollView scroller = new ScrollView(activity);
                scroller.addView(group);
                // Save hands the field, the page, the format holder and the reset flag to
                // DialogClickAction2 in mode 1; Cancel has no listener and only closes the dialog.
                builder.setView(scroller).setPositiveButton("Save", new DialogClickAction2(nameField, page, formatRef, resetFlag, 1))
                        .setNegativeButton("Cancel", null).show();
                return;
            }
            // Mode 1 and every other mode except 0 both call clearFault.
            case 1: {
                page.clearFault();
                return;
            }
            default:
                page.clearFault();
                return;
        }
    }
}
