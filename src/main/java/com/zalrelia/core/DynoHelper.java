/*
 * Builds the virtual dyno screens: the full-screen dyno sheet, rows for detected pulls with gear
 * pickers, the saved-sheet history, and a math-channel formula editor that checks input as it is
 * typed. It also probes an MS45 engine controller over a link, and it numbers or looks up
 * channels. The constructor chosen decides what host, context and state hold, and each instance
 * method casts them to the type it needs, so a method works only on an instance built for that
 * role. Static builders clear and refill their target layout on each call, so they can be called
 * again to refresh. Preferences read through the activity steer units, colours and setup.
 */
package com.zalrelia.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.RippleDrawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.pages.AdaptationFlags;
import com.zalrelia.pages.ColourPickClickListener;
import com.zalrelia.pages.ConfigSpinnerAdapter;
import com.zalrelia.pages.DialogActionTask;
import com.zalrelia.pages.DialogClickAction2;
import com.zalrelia.pages.DialogDismissClickListener;
import com.zalrelia.pages.GearSelectListener;
import com.zalrelia.pages.LambdaAction;
import com.zalrelia.pages.ModelCallback;
import com.zalrelia.pages.MultiActionClickListener;
import com.zalrelia.pages.OperatorInsertClickListener;
import com.zalrelia.pages.PageActionClickListener;
import com.zalrelia.pages.Pull;
import com.zalrelia.pages.ScanTableAction;
import com.zalrelia.pages.SheetClickListener;
import com.zalrelia.pages.SheetLongClickListener;
import com.zalrelia.pages.StageProgressListener;
import com.zalrelia.pages.TextWatcherAdapter;
import com.zalrelia.pages.WeatherClickListener;
import com.zalrelia.ui.Reading;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.TimedTask;

import app.tasks.FlashHelpers;
import app.tasks.ClickTask;
import app.tasks.StorageManager;
import app.tasks.ValueTask;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The three fields are untyped so that one class can carry an activity, a link, or a list-and-map
 * pair; each method decides by casting which of these it expects.
 */
public final class DynoHelper {
    /**
     * Main object of the role: a MainActivity for UI and preference work, a Link for probing, or
     * an ArrayList for key and candidate lookups.
     */
    public final Object host;
    /**
     * Every constructor shown sets this to the same object as host.
     */
    public final Object context;
    /**
     * Role-specific companion: a ViewFactory, a log sink, a key-to-index HashMap, an entry list,
     * or the MapPoint stored by computeMathChannels. It is not final because computeMathChannels
     * replaces it.
     */
    public Object state;

    /**
     * List-backed role: host is the list scanned by findChannelById, findGroupById and
     * nextChannelName, and state is cast back to an entry list by findBlockById and
     * nextChannelName, or to a HashMap by indexOfKey.
     */
    public DynoHelper(ArrayList list, Serializable serializable) {
        host = list;
        context = list;
        state = serializable;
    }

    /**
     * Starts an empty key registry for indexOfKey: keys are appended to the list in host, and
     * their positions are kept in the map in state.
     */
    public DynoHelper() {
        host = new ArrayList<>();
        context = host;
        state = new HashMap<>();
    }

    /**
     * Kind 5 leaves state null, which getMathValues and showMathChannelDialog treat as no computed
     * math yet. Any other kind stores the activity's view factory in state for the UI builders.
     */
    public DynoHelper(MainActivity activity, int kind) {
        switch (kind) {
            case 5:
                this.host = activity;
                this.context = activity;
                return;
            default:
                this.host = activity;
                this.context = activity;
                state = activity.getUi();
                return;
        }
    }

    /**
     * Probing role: host is the link used by probeKwp and probeBmwFast, and state is the sink that
     * findMs45 writes to and that probeKwp hands to the flash session.
     */
    public DynoHelper(Link link, p.l_2 log) {
        host = link;
        context = link;
        this.state = log;
    }

    /**
     * Opens the full-screen virtual dyno sheet. Set bits of {@code defaultsMask} drop the optional
     * arguments (4: weather lookup, 8: weather reading, 0x10: delete action).
     */
    public static void showVirtualDyno(DynoHelper helper, Sheet sheet, boolean savedAlready, p.l_2 weatherFetcher,
            Double weatherReading, DialogActionTask onDelete, int defaultsMask) {
        p.l_2 fetcher;
        // Each cleared bit keeps the caller's argument. For example, a mask of 0x14 drops the
        // weather lookup and the delete action but keeps the reading.
        if ((defaultsMask & 4) != 0) {
            fetcher = null;
        } else {
            fetcher = weatherFetcher;
        }
        Double reading = (defaultsMask & 8) != 0 ? null : weatherReading;
        DialogActionTask deleteAction;
        if ((defaultsMask & 0x10) != 0) {
            deleteAction = null;
        } else {
            deleteAction = onDelete;
        }
        // The sheet and the saved flag sit in holder objects, sheetRef.b and savedRef.a. The same
        // holders are handed to every listener and to fillDynoSheet, which reads them back each
        // time it redraws.
        q.n_2 sheetRef = new q.n_2();
        sheetRef.b = sheet;
        q.j_2 savedRef = new q.j_2();
        savedRef.a = savedAlready;
        MainActivity activity = (MainActivity) helper.host;
        // Full-screen dialog without a title bar. host must be a MainActivity and state a
        // ViewFactory, as set by the activity constructor with a kind other than 5.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewFactory ui = (ViewFactory) helper.state;
        LinearLayout layout = ui.createColumn(14, 10);
        layout.setBackgroundColor(ThemeColors.surfaceBase);
        ViewGroup header = ui.createRow();
        header.addView(ui.createText("Virtual dyno", 18.0F, ThemeColors.textPrimary, true), ui.weightParams(1.0F, 0));
        TextView close = ui.createText("\u2715", 22.0F, ThemeColors.textSecondary, true);
        close.setPadding(ui.dp(14), ui.dp(4), ui.dp(8), ui.dp(4));
        close.setContentDescription("Close");
        close.setClickable(true);
        close.setOnClickListener(new DialogDismissClickListener(dialog, 1));
        header.addView(close);
        layout.addView(header);
        // The Reading view receives the runs and labels from fillDynoSheet, which runs only after
        // every button below exists.
        Reading report = new Reading(activity);
        layout.addView(report, ui.marginParams(8));
        ViewGroup buttons = ui.createRow();
        // Created with an empty label; fillDynoSheet sets its text from the dynoPaper preference
        // on each redraw.
        GrowButton paperButton = ui.createButton("", ThemeColors.gaugeTrack, new ValueTask(22));
        GrowButton saveButton = ui.createGrowButton("\ud83d\udcbe Save", ThemeColors.okGreen, 46, new ValueTask(22));
        LinearLayout notes = ui.createColumn(0, 0);
        // The save listener receives both holders and every view fillDynoSheet takes, so it has
        // what it needs to redraw the sheet.
        saveButton.setOnClickListener(
                new PageActionClickListener(sheetRef, savedRef, helper, report, paperButton, saveButton, notes, 0));
        buttons.addView(saveButton, ui.weightParams(1.0F, 8));
        // The second weightParams argument is 8 only when a Weather or Delete button follows
        // Share. This matches the 8 given to Save, which Share always follows.
        buttons.addView(ui.createGrowButton("\u2197 Share", ThemeColors.accentBlue, 46, new AdaptationFlags(helper, sheetRef, 3)),
                ui.weightParams(1.0F, fetcher == null && deleteAction == null ? 0 : 8));
        if (fetcher != null) {
            int color = ThemeColors.gaugeTrack;
            WeatherClickListener weatherListener = new WeatherClickListener(helper, reading, sheetRef, fetcher, savedRef,
                    report, paperButton, saveButton, notes);
            buttons.addView(ui.createGrowButton("\ud83c\udf21 Weather", color, 46, weatherListener),
                    ui.weightParams(1.0F, 0));
        }
        // The Delete button wraps the caller's action in a DialogActionTask that also gets the
        // sheet holder and the dialog.
        if (deleteAction != null) {
            buttons.addView(ui.createGrowButton("\ud83d\uddd1 Delete", ThemeColors.alertRed, 46,
                    new DialogActionTask(helper, sheetRef, dialog, deleteAction, 4)), ui.weightParams(1.0F, 0));
        }
        // When a delete action is given, Save is set to View.GONE (8), and the history button
        // below gets the same value. The row then keeps Share plus any Weather and Delete buttons.
        if (deleteAction != null) {
            saveButton.setVisibility(8);
        }
        layout.addView(buttons, ui.marginParams(10));
        // Paper listener, built with the same arguments as the fillDynoSheet call below.
        PageActionClickListener paperListener = new PageActionClickListener(notes, helper, report, paperButton,
                saveButton, savedRef, sheetRef);
        paperButton.setOnClickListener(paperListener);
        layout.addView(paperButton, ui.marginParams(8));
        layout.addView(notes, ui.marginParams(4));
        View historyButton = ui.createButton("\ud83d\udcc2 Dyno history", ThemeColors.accentBlue,
                new AdaptationFlags(dialog, helper, 4));
        historyButton.setLayoutParams(ui.marginParams(10));
        historyButton.setVisibility(deleteAction != null ? 8 : 0);
        layout.addView(historyButton);
        // First fill of the report, the button labels and the notes. The listeners hold the same
        // arguments, so they can repeat this after a change.
        fillDynoSheet(notes, helper, report, paperButton, saveButton, savedRef, sheetRef);
        // The column is wrapped in a ScrollView so that long warning lists and notes can still be
        // reached on small screens.
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(ThemeColors.surfaceBase);
        scroll.addView(layout);
        dialog.setContentView(scroll);
        dialog.show();
    }

    /**
     * Redraws the sheet from the current contents of sheetRef and savedRef. It can be called
     * repeatedly because the notes layout is emptied before it is refilled, and every report
     * setter is called again.
     */
    public static final void fillDynoSheet(LinearLayout layout, DynoHelper helper, Reading report,
            GrowButton paperButton, GrowButton saveButton, q.j_2 savedRef, q.n_2 sheetRef) {
        // dynoPaper defaults to true, so without a stored choice the report uses paper mode and
        // the button offers the dark sheet.
        boolean paper = ((MainActivity) helper.host).getPrefs().getBoolean("dynoPaper", true);
        ViewFactory ui = (ViewFactory) helper.state;
        report.setPaper(paper);
        Iterable runs = ((Sheet) sheetRef.b).runs;
        // An ArrayList constructor argument is only an initial capacity, so entries starts empty
        // and is filled by the loop.
        ArrayList<TimedTask> entries = new ArrayList<>(e.s.v0(runs));
        int index = 0;
        for (Object item : runs) {
            int next = index + 1;
            if (index < 0) {
                e.r_2.u0();
                throw null;
            }
            Run run = (Run) item;
            // Colours cycle every four runs through the palette that matches the paper setting.
            // Runs 0 and 4 share the first colour, and run 5 takes the second (5 % 4 = 1).
            entries.add(new TimedTask(run,
                    (report.paper ? Reading.deepColors : Reading.brightColors)[index % 4]));
            index = next;
        }
        report.setEntries(entries);
        report.setCarTitle(((Sheet) sheetRef.b).carTitle);
        report.setDetails(((Sheet) sheetRef.b).details);
        report.setWhenMs(((Sheet) sheetRef.b).created);
        // With the imperial preference (default true) the report shows torque in lb-ft.
        report.setLbft(helper.isImperial());
        report.setSheetNo(sheetName((Sheet) sheetRef.b));
        paperButton.setText(((MainActivity) helper.host).getPrefs().getBoolean("dynoPaper", true)
                ? "\ud83c\udf19 Dark sheet"
                : "\ud83d\udcc4 White printout");
        // Once saved, the button stays disabled and reads Saved until savedRef.a is set back to
        // false.
        saveButton.setEnabled(!savedRef.a);
        saveButton.setText(savedRef.a ? "\u2713 Saved" : "\ud83d\udcbe Save");
        // Notes are rebuilt from scratch, so repeated calls do not add a second copy of the
        // messages.
        layout.removeAllViews();
        Iterable allRuns = ((Sheet) sheetRef.b).runs;
        // Gathers the warnings of all runs into one list. That list, after the D0 step, supplies
        // one amber line per item below the spread note.
        ArrayList warnings = new ArrayList<>();
        for (Run run : (Iterable<Run>) allRuns) {
            e.w_2.x0(run.warnings, warnings);
        }
        Iterable distinctWarnings = e.q_2.D0(warnings);
        // The spread line depends on one run picked from runs. No line appears when no run is
        // returned or its spreadPct is null.
        Run first = (Run) e.q_2.H0(((Sheet) sheetRef.b).runs);
        if (first != null) {
            Number spread = first.spreadPct;
            if (spread != null) {
                Object[] args = new Object[1];
                double spreadValue = spread.doubleValue();
                Locale locale = Locale.US;
                args[0] = spreadValue;
                // A spread above 5.0 is drawn in caution amber and otherwise in secondary text. A
                // value of 3.24 prints as "within 3.2 %".
                layout.addView(ViewFactory.createWrappedText(ui,
                        String.format(locale, "These pulls were within %.1f %% of each other.", Arrays.copyOf(args, 1)),
                        12.5F, spreadValue > 5.0 ? ThemeColors.cautionAmber : ThemeColors.textSecondary, 8),
                        ui.marginParams(4));
            }
        }
        for (String warning : (Iterable<String>) distinctWarnings) {
            layout.addView(ViewFactory.createWrappedText(ui, "\u26a0 " + warning, 12.5F, ThemeColors.cautionAmber, 8),
                    ui.marginParams(4));
        }
        // This disclaimer is always the last note, whatever the runs contain.
        layout.addView(ViewFactory.createWrappedText(ui,
                "Estimated from logged data, like a Dynojet (wheel horsepower). Same road and conditions = good for before / after comparisons. Exact numbers can be off 5-10 % from a real dyno: road slope, wind and the weight you entered all count.",
                12.0F, ThemeColors.textSecondary, 8), ui.marginParams(8));
    }

    /**
     * Names a sheet from its creation time in milliseconds, formatted to the minute in the
     * device's default time zone. Two sheets created within the same minute get the same name.
     */
    public static String sheetName(Sheet sheet) {
        return "VW-" + new SimpleDateFormat("yyyyMMdd-HHmm", Locale.US).format(new Date(sheet.created));
    }

    /** Median of the logged "AMP" values, or null when the log has none. */
    public static Double medianAmp(LogDefinition log) {
        Iterable frames = log.frames;
        ArrayList values = new ArrayList<>();
        for (Map frame : (Iterable<Map>) frames) {
            // Frames without an AMP entry, or with null stored for it, are skipped. The cast
            // requires any stored AMP value to be a Double.
            Double value = (Double) frame.get("AMP");
            if (value != null) {
                values.add(value);
            }
        }
        // An empty list becomes null, so the method returns null instead of indexing into an empty
        // list.
        if (values.isEmpty()) {
            values = null;
        }
        if (values != null) {
            // Takes the element at size / 2 of the list from W0. With 5 values that is index 2,
            // and with 4 values also index 2, the upper of the two middle positions.
            List sorted = e.q_2.W0(values);
            return ((Number) sorted.get(sorted.size() / 2)).doubleValue();
        }
        return null;
    }

    /**
     * Builds a pattern such as "%.2f" and formats with Locale.US, so the decimal mark is a dot on
     * every device. formatDecimals(3.14159, 2) gives "3.14", and 0 decimals gives "3".
     */
    public static final String formatDecimals(double value, int decimals) {
        String format = "%." + decimals + "f";
        return String.format(Locale.US, format, Arrays.copyOf(new Object[]{Double.valueOf(value)}, 1));
    }

    /**
     * Checks the formula against the current log, then updates the status line and the Save
     * button. showMathChannelDialog calls it once and hands the same arguments to the watchers on
     * the formula, name and unit fields.
     */
    public static final void checkFormula(DynoHelper helper, LogDefinition log, EditText formulaField,
            ArrayList channels, TextView status, EditText unitField, EditText nameField, Button saveButton) {
        String formula = formulaField.getText().toString();
        String unit = unitField.getText().toString();
        boolean valid;
        // A blank formula is shown as a prompt, not an error, and valid stays false, so Save stays
        // disabled.
        if (w.g_2.M(formula)) {
            status.setText("Type a formula, or tap a channel below to start");
            status.setTextColor(ThemeColors.textSecondary);
            valid = false;
        } else {
            try {
                List functions = NamedFormula.FUNCTION_NAMES;
                // Parsing and evaluation both run inside the try, so a MathError thrown by either
                // is shown in red and does not leave the method. Evaluation is over log.times,
                // with a LambdaAction in mode 7.
                double[] values = Parsers.parseFormula(formula, channels)
                        .evaluate(log.times, new LambdaAction(helper, log, 7));
                // NaN samples count as empty and are left out of count, min and max.
                double min = Double.POSITIVE_INFINITY;
                double max = Double.NEGATIVE_INFINITY;
                int count = 0;
                for (int i = 0; i < values.length; i++) {
                    double value = values[i];
                    if (!Double.isNaN(value)) {
                        count++;
                        if (value < min) {
                            min = value;
                        }
                        if (value > max) {
                            max = value;
                        }
                    }
                }
                // A formula that runs but gives only NaN is still accepted: valid stays true, and
                // an amber note explains the result.
                if (count == 0) {
                    status.setText("\u2714 Works, but every sample comes out empty on this log");
                    status.setTextColor(ThemeColors.cautionAmber);
                } else {
                    // Decimals follow the largest absolute value: below 2 gives 3, below 20 gives
                    // 2, below 200 gives 1, and otherwise 0. Values from -35.5 to 12.25 have a
                    // largest of 35.5, so they get one decimal.
                    double largest = 0.0;
                    boolean any = false;
                    for (int i = 0; i < values.length; i++) {
                        double value = values[i];
                        if (!Double.isNaN(value)) {
                            double abs = Math.abs(value);
                            if (abs > largest) {
                                largest = abs;
                            }
                            any = true;
                        }
                    }
                    // fewer decimals for larger magnitudes
                    int decimals;
                    if (any) {
                        if (largest < 2.0) {
                            decimals = 3;
                        } else if (largest < 20.0) {
                            decimals = 2;
                        } else if (!(largest < 200.0)) {
                            decimals = 0;
                        } else {
                            decimals = 1;
                        }
                    } else {
                        decimals = 1;
                    }
                    // When the unit field is not blank, its text follows the range. For example,
                    // 1234 samples from 0.8 to 1.12 with unit λ show "✔ 1,234 samples · 0.800 to
                    // 1.120 λ".
                    String unitSuffix = w.g_2.M(unit) ? "" : " " + w.g_2.e0(unit).toString();
                    status.setText("\u2714 "
                            + String.format(Locale.US, "%,d", Arrays.copyOf(new Object[]{Integer.valueOf(count)}, 1))
                            + " samples  \u00b7  " + formatDecimals(min, decimals) + " to "
                            + formatDecimals(max, decimals) + unitSuffix);
                    status.setTextColor(ThemeColors.okGreen);
                }
                valid = true;
            } catch (MathError error) {
                String message = error.getMessage();
                status.setText("\u2716 ".concat(message == null ? "unknown problem" : message));
                status.setTextColor(ThemeColors.alertRed);
                valid = false;
            }
        }
        Editable name = nameField.getText();
        boolean nameBlank = w.g_2.M(name);
        // A valid formula still keeps Save disabled until a name is entered, and an amber hint is
        // appended. The name watcher calls this method again, so the button turns on as soon as
        // the name is typed.
        if (valid && nameBlank) {
            status.setText(status.getText() + "  \u00b7  now give it a name");
            status.setTextColor(ThemeColors.cautionAmber);
        }
        saveButton.setEnabled(valid && !nameBlank);
    }

    /**
     * Replaces the current selection, or inserts at the caret, and then puts the caret just after
     * the inserted text.
     */
    public static final void insertAtCursor(EditText field, String insert) {
        Editable text = field.getText();
        int selectionStart = field.getSelectionStart();
        // A negative selection start means no caret, and then the text is appended at the end.
        if (selectionStart < 0) {
            selectionStart = text.length();
        }
        int selectionEnd = field.getSelectionEnd();
        if (selectionEnd < 0) {
            selectionEnd = selectionStart;
        }
        // min and max handle a selection made backwards, where the end comes before the start.
        text.replace(Math.min(selectionStart, selectionEnd), Math.max(selectionStart, selectionEnd), insert);
        field.requestFocus();
        int min = Math.min(selectionStart, selectionEnd);
        // The new caret is the lower selection edge plus the insert length, clamped to the text
        // length. Inserting "[AFR]" at position 3 puts the caret at 8.
        int cursor = insert.length() + min;
        int length = field.getText().length();
        field.setSelection(cursor > length ? length : cursor);
    }

    /**
     * Rebuilds the channel picker for a search query. It splits the query into words, keeps
     * channels whose combined text contains every word, shows tappable rows that each insert a
     * bracketed token into the formula, and adds a note when nothing matched or when more than 40
     * matched.
     */
    public static final void showInsertPicker(LinearLayout layout, ArrayList channels, DynoHelper helper,
            ModelCallback labels, EditText formulaField, String query) {
        layout.removeAllViews();
        // The query is lowered with Locale.ROOT, like the text searched below, so matching does
        // not depend on the device language.
        String lowered = w.g_2.e0(query).toString().toLowerCase(Locale.ROOT);
        Pattern pattern = Pattern.compile("\\s+");
        w.g_2.S(0);
        Matcher matcher = pattern.matcher(lowered);
        Iterable parts;
        // Splits on runs of whitespace by hand. " boost psi" gives "", "boost" and "psi". The
        // empty pieces are dropped in the next loop, and an empty query leaves no words at all, so
        // every channel matches.
        if (!matcher.find()) {
            parts = TuneUtil.listOf(lowered.toString());
        } else {
            ArrayList pieces = new ArrayList<>(10);
            int start = 0;
            do {
                pieces.add(lowered.subSequence(start, matcher.start()).toString());
                start = matcher.end();
            } while (matcher.find());
            pieces.add(lowered.subSequence(start, lowered.length()).toString());
            parts = pieces;
        }
        ArrayList words = new ArrayList<>();
        for (Object part : parts) {
            if (((String) part).length() > 0) {
                words.add(part);
            }
        }
        // a channel matches when every typed word occurs in its description
        ArrayList matches = new ArrayList<>();
        int size = channels.size();
        int i = 0;
        while (i < size) {
            Object item = channels.get(i);
            i++;
            Channel channel = (Channel) item;
            boolean matchesAll = true;
            int wordCount = words.size();
            for (int j = 0; j < wordCount; j++) {
                String word = (String) words.get(j);
                String title = channel.title;
                String id = channel.channelId;
                // Joins the title, the label from the labels callback for this id, the group, the
                // unit and the id. A null part joins as the text "null", as Java string
                // concatenation does.
                Object label = labels.invoke(id);
                String group = channel.group;
                String unit = channel.unit;
                String haystack = (title + " " + label + " " + group + " " + unit + " " + id).toLowerCase(Locale.ROOT);
                if (!w.g_2.B(haystack, word, false)) {
                    matchesAll = false;
                    break;
                }
            }
            if (matchesAll) {
                matches.add(item);
            }
        }
        // The 40 passed here is the same number the "more" note at the end subtracts from
        // matches.size().
        for (Channel channel : (List<Channel>) e.q_2.Y0(matches, 40)) {
            String id = channel.channelId;
            String unit = channel.unit;
            String title = channel.title;
            // For raw ids made of X and digits, and for ids that pass the MATH_ check, the title
            // is used in the token instead, provided the title passes both bracket checks. An id
            // like X12 titled Boost would insert [Boost].
            Pattern rawId = Pattern.compile("X\\d+");
            if ((rawId.matcher(id).matches() || w.o.A(id, "MATH_", false)) && !w.g_2.C(title, ']')
                    && !w.g_2.C(title, '[')) {
                id = title;
            }
            String token = "[" + id + "]";
            SpannableStringBuilder builder = new SpannableStringBuilder(title);
            if (!w.g_2.M(unit)) {
                builder.append("  \u00b7  ".concat(unit));
            }
            int tokenStart = builder.length();
            builder.append("   " + token);
            // Everything after the title, meaning the unit and the token, is tinted in secondary
            // colour, and then the token alone is tinted blue over it.
            builder.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), title.length(), builder.length(), 33);
            builder.setSpan(new ForegroundColorSpan(ThemeColors.accentBlue), tokenStart, builder.length(), 33);
            MainActivity activity = (MainActivity) helper.host;
            TextView view = new TextView(activity);
            view.setText(builder);
            view.setTextSize(14.5F);
            view.setTextColor(ThemeColors.textPrimary);
            // Long rows are cut to one line with an ellipsis at the end, which can hide the token
            // text; tapping still inserts it.
            view.setMaxLines(1);
            view.setEllipsize(TextUtils.TruncateAt.END);
            view.setPadding(activity.getUi().dp(4), activity.getUi().dp(9), activity.getUi().dp(4),
                    activity.getUi().dp(9));
            // The content description carries the channel's real id, not the token that was
            // displayed.
            view.setContentDescription("insert:" + channel.channelId);
            view.setClickable(true);
            // Tapping hands the token to an OperatorInsertClickListener in mode 0 that is bound to
            // the formula field.
            view.setOnClickListener(new OperatorInsertClickListener(0, formulaField, token));
            layout.addView(view);
        }
        // With no matches, only the "Nothing matches" line is shown, and it repeats the query as
        // typed, not lowered.
        if (matches.isEmpty()) {
            MainActivity activity = (MainActivity) helper.host;
            TextView view = ViewFactory.createWrappedText(activity.getUi(), "Nothing matches \"" + query + "\"", 13.5F,
                    ThemeColors.textSecondary, 8);
            view.setPadding(activity.getUi().dp(4), activity.getUi().dp(8), 0, 0);
            layout.addView(view);
            return;
        }
        // With 55 matches, the note reads "15 more: type above to find them".
        if (matches.size() > 40) {
            MainActivity activity = (MainActivity) helper.host;
            TextView view = ViewFactory.createWrappedText(activity.getUi(),
                    (matches.size() - 40) + " more: type above to find them", 12.5F, ThemeColors.textSecondary, 8);
            view.setPadding(activity.getUi().dp(4), activity.getUi().dp(6), 0, 0);
            layout.addView(view);
        }
    }

    /**
     * Redraws the row at index; pulls and rows are parallel lists. The row gets a title with the
     * pull number, gear and rpm span. Below it come either the peak power and torque with an
     * optional warning and a gear spinner, or the pull's description plus a spinner when a gear is
     * needed. The row is emptied first, so one pull can be redrawn without touching the others.
     */
    public static final void buildPullRow(ArrayList pulls, ArrayList rows, DynoHelper helper, DeviceSession session,
            LogDefinition log, LinkedHashSet selected, q.n_2 dialogRef, q.n_2 stateRef, int index) {
        ViewFactory ui = (ViewFactory) helper.state;
        Pull pull = (Pull) pulls.get(index);
        LinearLayout row = (LinearLayout) rows.get(index);
        row.removeAllViews();
        int number = pull.number;
        Number gear = pull.gear;
        String empty = "";
        String gearText;
        if (gear == null) {
            gearText = "";
        } else {
            gearText = " \u00b7 " + TuneUtil.ordinalSuffix(gear.intValue()) + " gear";
        }
        Run pullRun = pull.run;
        String rpmText;
        if (pullRun != null) {
            // The rpm span comes from two points of the run's point list. Their rpm values are
            // truncated to int and printed with grouping, as in " · 2,500–6,800 rpm".
            Object[] args = new Object[2];
            List points = pullRun.points;
            Locale locale = Locale.US;
            args[0] = (int) ((EnginePoint) e.q_2.G0(points)).rpm;
            args[1] = (int) ((EnginePoint) e.q_2.L0(points)).rpm;
            rpmText = String.format(locale, "  \u00b7  %,d\u2013%,d rpm", Arrays.copyOf(args, 2));
        } else {
            rpmText = "";
        }
        row.addView(ui.createText("Pull " + number + gearText + rpmText, 14.5F,
                pull.run != null ? ThemeColors.textPrimary : ThemeColors.textSecondary, true));
        Run run = pull.run;
        // A spinner is offered when the pull has a run or is flagged as needing a gear.
        boolean withSpinner = run != null || pull.needsGear;
        if (run != null) {
            // requireNonNull makes a run without peak points throw here instead of printing empty
            // figures.
            EnginePoint powerPeak = Objects.requireNonNull(run.peakMassPoint());
            double horsepower = powerPeak.hp;
            EnginePoint torquePeak = Objects.requireNonNull(run.peakLossPoint());
            // The peaks of the other pulls form the comparison set. The current pull is left out
            // by identity, not by equality.
            ArrayList others = new ArrayList<>();
            int size = pulls.size();
            int i = 0;
            while (i < size) {
                Object item = pulls.get(i);
                i++;
                if ((Pull) item != pull) {
                    others.add(item);
                }
            }
            ArrayList otherPeaks = new ArrayList<>();
            int otherCount = others.size();
            int j = 0;
            while (j < otherCount) {
                Object item = others.get(j);
                j++;
                Run otherRun = ((Pull) item).run;
                EnginePoint otherPoint;
                Double otherPeak;
                // Another pull contributes only when it has a run whose peak point is not null.
                if (otherRun != null && (otherPoint = otherRun.peakMassPoint()) != null) {
                    otherPeak = otherPoint.hp;
                } else {
                    otherPeak = null;
                }
                if (otherPeak != null) {
                    otherPeaks.add(otherPeak);
                }
            }
            List sortedPeaks = e.q_2.W0(otherPeaks);
            Double median;
            if (sortedPeaks.isEmpty()) {
                median = null;
            } else {
                // Takes the element at size / 2 of the list from W0. With three other peaks, that
                // is index 1.
                median = (Double) sortedPeaks.get(sortedPeaks.size() / 2);
            }
            String warning;
            // The figures are flagged when peak power is above 900 or more than twice the
            // comparison value. Against 190, a peak of 410 trips the check (410 > 380), but 370
            // does not.
            if (!(horsepower > 900.0) && (median == null || !(horsepower > median * 2))) {
                // When gearGuessed is set, the fixed prompt is shown instead of any of the run's
                // own warnings.
                if (!run.gearGuessed) {
                    // first warning that is not about a guessed gear
                    Iterator iterator = run.warnings.iterator();
                    Object found;
                    do {
                        if (!iterator.hasNext()) {
                            found = null;
                            break;
                        }
                        found = iterator.next();
                    } while (w.o.A((String) found, "Gear guessed", false));
                    String message = (String) found;
                    if (message != null) {
                        warning = "\u26a0 ".concat(message);
                    } else {
                        warning = null;
                    }
                } else {
                    warning = "Gear guessed \u2014 check it";
                }
            } else {
                warning = "\u26a0 These numbers look off. Check the gear.";
            }
            Locale locale = Locale.US;
            Double peakPower = horsepower;
            Integer peakPowerRpm = (int) powerPeak.rpm;
            double torque = torquePeak.tq;
            // Torque at the peak is printed as stored under lb-ft, or divided by 0.737562 for N·m,
            // so 300 lb-ft prints as 407 N·m.
            TextView view = ViewFactory.createWrappedText(ui,
                    String.format(locale, "%.0f whp @ %,d  \u00b7  %.0f %s @ %,d",
                            Arrays.copyOf(new Object[]{peakPower, peakPowerRpm,
                                    Double.valueOf(!helper.isImperial() ? torque / 0.737562 : torque),
                                    helper.isImperial() ? "lb-ft" : "N\u00b7m",
                                    Integer.valueOf((int) torquePeak.rpm)}, 5)),
                    13.5F, ThemeColors.textPrimary, 8);
            // With a warning, the figures go straight into the row, and the warning text takes
            // their place beside the spinner.
            if (warning != null) {
                row.addView(view, ui.marginParams(2));
                view = ViewFactory.createWrappedText(ui, warning, 12.0F, ThemeColors.cautionAmber, 8);
            }
            addRowWithGearSpinner(row, helper, pull, session, index, log, selected, pulls, rows, dialogRef, stateRef,
                    view);
        } else {
            String description = pull.description;
            row.addView(ViewFactory.createWrappedText(ui, description != null ? description : empty, 12.5F,
                    pull.needsGear ? ThemeColors.cautionAmber : ThemeColors.textSecondary, 8), ui.marginParams(2));
            if (withSpinner) {
                TextFitLinearLayout spinnerRow = ui.createRow();
                spinnerRow.setGravity(8388613);
                spinnerRow.addView(buildGearSpinner(pull, session, helper, index, log, selected, pulls, rows,
                        dialogRef, stateRef));
                row.addView(spinnerRow, ui.marginParams(2));
            }
        }
        row.setClickable(true);
        // The whole row is clickable and gets the shared selection set, the dialog holder and the
        // row list through a ColourPickClickListener.
        row.setOnClickListener(new ColourPickClickListener(pull, selected, index, pulls, dialogRef, rows, helper, 0));
    }

    /**
     * Builds the gear picker: one ordinal label per number yielded by the sequence built from 1
     * and session.gears.length. A "Pick the gear" header comes first only when the pull has no
     * gear yet.
     */
    public static final Spinner buildGearSpinner(Pull pull, DeviceSession session, DynoHelper helper, int index,
            LogDefinition log, LinkedHashSet selected, ArrayList pulls, ArrayList rows, q.n_2 dialogRef,
            q.n_2 stateRef) {
        MainActivity activity = (MainActivity) helper.host;
        int needsPick;
        if (pull.gear == null) {
            needsPick = 1;
        } else {
            needsPick = 0;
        }
        List header = needsPick == 1 ? TuneUtil.listOf("Pick the gear") : e.z.a;
        t.b_2 gears = new t.d_2(1, session.gears.length, 1);
        ArrayList gearLabels = new ArrayList<>(e.s.v0(gears));
        Iterator iterator = gears.iterator();
        while (true) {
            t.c_2 gearIterator = (t.c_2) iterator;
            if (!gearIterator.c) {
                break;
            }
            gearLabels.add(TuneUtil.ordinalSuffix(gearIterator.nextInt()));
        }
        // items is the header, when present, followed by the gear labels.
        ArrayList items = e.q_2.S0(header, gearLabels);
        Spinner spinner = new Spinner(activity);
        spinner.setContentDescription("gear:" + index);
        spinner.setMinimumHeight(0);
        spinner.setPadding(0, 0, 0, 0);
        spinner.setAdapter(new ConfigSpinnerAdapter(items, helper, activity));
        Number gear = pull.gear;
        // A selection is set only when a gear is known, and then there is no header, so position
        // gear - 1 holds that gear's label: gear 3 selects index 2. The false argument turns off
        // the animation.
        if (gear != null) {
            spinner.setSelection(gear.intValue() - 1, false);
        }
        // The listener receives needsPick along with the pull, log, session and shared holders.
        spinner.setOnItemSelectedListener(new GearSelectListener(needsPick, pull, helper, log, session, selected,
                index, pulls, rows, dialogRef, stateRef));
        return spinner;
    }

    /**
     * Puts the text and a new gear spinner side by side. The text takes the spare width at weight
     * 1, and the spinner wraps its content (-2 is WRAP_CONTENT).
     */
    public static final void addRowWithGearSpinner(LinearLayout layout, DynoHelper helper, Pull pull,
            DeviceSession session, int index, LogDefinition log, LinkedHashSet selected, ArrayList pulls,
            ArrayList rows, q.n_2 dialogRef, q.n_2 stateRef, TextView view) {
        ViewFactory ui = (ViewFactory) helper.state;
        TextFitLinearLayout row = ui.createRow();
        row.setGravity(16);
        row.addView(view, ui.weightParams(1.0F, 0));
        row.addView(buildGearSpinner(pull, session, helper, index, log, selected, pulls, rows, dialogRef, stateRef),
                new LinearLayout.LayoutParams(-2, -2));
        layout.addView(row, ui.marginParams(2));
    }

    /**
     * Repaints each pull row to show whether its index is in selected, then makes the dialog's
     * positive button match the selection.
     */
    public static final void updateRowHighlights(ArrayList pulls, q.n_2 dialogRef, LinkedHashSet selected,
            ArrayList rows, DynoHelper helper) {
        int size = pulls.size();
        int index = 0;
        int i = 0;
        while (true) {
            Integer stroke = null;
            int strokeWidth = 1;
            if (i >= size) {
                break;
            }
            i++;
            int next = index + 1;
            if (index < 0) {
                e.r_2.u0();
                throw null;
            }
            boolean contains = selected.contains(index);
            View row = (LinearLayout) rows.get(index);
            ViewFactory ui = (ViewFactory) helper.state;
            // A selected row gets the orange accent with its alpha replaced by 0x28 (about 16 %
            // opacity), an orange stroke and width 2. Other rows get the plain card colour, no
            // stroke and width 1.
            int fill = contains ? ThemeColors.secondaryOrange & 0xffffff | 0x28000000 : ThemeColors.surfaceAlt;
            if (contains) {
                stroke = ThemeColors.secondaryOrange;
            }
            if (contains) {
                strokeWidth = 2;
            }
            row.setBackground(ui.createCardBackground(fill, 14, stroke, strokeWidth));
            index = next;
        }
        // dialogRef.b must hold an AlertDialog. getButton(-1) asks for its positive button, and
        // the null check covers the case where that button is not available.
        Object dialog = dialogRef.b;
        Button button = ((AlertDialog) dialog).getButton(-1);
        if (button != null) {
            button.setEnabled(!selected.isEmpty());
            int count = selected.size();
            // With nothing selected the button reads "Make dyno sheet" and is disabled, with one
            // selected it reads "Make dyno sheet", and with three it reads "Use 3 pulls".
            button.setText(count != 0 && count != 1 ? "Use " + selected.size() + " pulls" : "Make dyno sheet");
        }
    }

    /**
     * Builds a key for a pull from the log name, the sample count, a value taken from the
     * timestamps (0 when none is returned) and the segment start, joined by "|". Two logs with the
     * same name and length still differ by that timestamp value.
     */
    public static String pullKey(LogDefinition log, Pull pull) {
        String name = log.name;
        long[] times = log.times;
        int length = times.length;
        Long last = e.o.D0(times);
        return name + "|" + length + "|" + (last != null ? last.longValue() : 0L) + "|" + pull.segment.startMs;
    }

    /**
     * Lists the saved sheets as cards, drops selected ids whose sheets no longer exist, and shows
     * Compare only when two or more sheets are selected.
     */
    public static final void populateHistory(LinearLayout layout, DynoHelper helper, LinkedHashSet selected,
            GrowButton compareButton) {
        ViewFactory ui = (ViewFactory) helper.state;
        layout.removeAllViews();
        List sheets;
        // Any exception while reading or parsing history is swallowed, and the fallback value is
        // used, so a failed read looks like an empty history.
        try {
            StorageManager storage = StorageManager.INSTANCE;
            sheets = Parsers.parseSheets(StorageManager.readHistory());
        } catch (Exception ex) {
            sheets = e.z.a;
        }
        if (sheets.isEmpty()) {
            layout.addView(ui.createText("No saved dyno sheets yet", 16.0F, ThemeColors.textPrimary, true),
                    ui.marginParams(20));
            layout.addView(ViewFactory.createWrappedText(ui,
                    "Make one from a log (Logs > \u2726 Tools > Virtual dyno) or from Live data (\ud83c\udfc1 Dyno), then tap Save to history.",
                    13.5F, ThemeColors.textSecondary, 8), ui.marginParams(4));
        }
        ArrayList ids = new ArrayList<>(e.s.v0(sheets));
        Iterator iterator = sheets.iterator();
        while (iterator.hasNext()) {
            ids.add(((Sheet) iterator.next()).id);
        }
        // Selected ids that are not among the loaded sheets are removed from the shared set, so
        // they no longer count toward Compare.
        selected.retainAll(e.q_2.g1(ids));
        for (Sheet sheet : (List<Sheet>) sheets) {
            String id = sheet.id;
            String note = sheet.source;
            String title = sheet.title;
            List runs = sheet.runs;
            boolean contains = selected.contains(id);
            LinearLayout card = ui.createColumn(0, 0);
            card.setPadding(ui.dp(14), ui.dp(10), ui.dp(14), ui.dp(10));
            // Uses the same selected and unselected styling as the pull rows.
            int fill = contains ? ThemeColors.secondaryOrange & 0xffffff | 0x28000000 : ThemeColors.surfaceAlt;
            EnginePoint torquePeak = null;
            card.setBackground(ui.createCardBackground(fill, 14,
                    contains ? Integer.valueOf(ThemeColors.secondaryOrange) : null, contains ? 2 : 1));
            card.setContentDescription("dynosheet:" + sheet.id);
            // The headline figures come from the run picked out of runs. Without a power point the
            // title is shown instead, and a missing torque point prints 0.
            Run firstRun = (Run) e.q_2.H0(runs);
            EnginePoint powerPeak;
            if (firstRun != null) {
                powerPeak = firstRun.peakMassPoint();
            } else {
                powerPeak = null;
            }
            Run sameRun = (Run) e.q_2.H0(runs);
            if (sameRun != null) {
                torquePeak = sameRun.peakLossPoint();
            }
            String headline;
            if (powerPeak != null) {
                Locale locale = Locale.US;
                Double horsepower = powerPeak.hp;
                double torque;
                if (torquePeak != null) {
                    torque = torquePeak.tq;
                } else {
                    torque = 0.0;
                }
                if (!helper.isImperial()) {
                    // Dividing by 0.737562 converts to N·m, as in buildPullRow.
                    torque /= 0.737562;
                }
                headline = String.format(locale, "%.0f whp  \u00b7  %.0f %s", Arrays.copyOf(
                        new Object[]{horsepower, Double.valueOf(torque), helper.isImperial() ? "lb-ft" : "N\u00b7m"},
                        3));
            } else {
                headline = title;
            }
            card.addView(ui.createText(headline, 17.0F, ThemeColors.textPrimary, true));
            card.addView(ViewFactory.createWrappedText(ui,
                    title + "  \u00b7  "
                            + new SimpleDateFormat("MMM d, yyyy \u00b7 h:mm a", Locale.US).format(new Date(sheet.created)),
                    13.0F, ThemeColors.textSecondary, 8), ui.marginParams(2));
            // note is sheet.source, and an empty source adds nothing after the car title.
            card.addView(ViewFactory.createWrappedText(ui,
                    sheet.carTitle + (note.length() > 0 ? "  \u00b7  ".concat(note) : ""), 12.5F,
                    ThemeColors.textSecondary, 8), ui.marginParams(2));
            card.setClickable(true);
            card.setLongClickable(true);
            // The tap and long-press listeners receive the same selection set, this list layout
            // and the Compare button.
            card.setOnClickListener(new SheetClickListener(selected, sheet, helper, layout, compareButton, 1));
            card.setOnLongClickListener(new SheetLongClickListener(selected, sheet, layout, helper, compareButton));
            layout.addView(card, ui.marginParams(8));
        }
        // 0 is View.VISIBLE and 8 is View.GONE, so Compare appears only from two selected sheets.
        compareButton.setVisibility(selected.size() >= 2 ? 0 : 8);
        compareButton.setText("Compare " + selected.size() + " sheets");
    }

    /**
     * Gives the same title text that buildPullRow starts with, without the rpm span. runPull
     * passes it to computePull.
     */
    public static String pullLabel(Pull pull) {
        int number = pull.number;
        Number gear = pull.gear;
        String gearText;
        if (gear == null) {
            gearText = "";
        } else {
            gearText = " \u00b7 " + TuneUtil.ordinalSuffix(gear.intValue()) + " gear";
        }
        return "Pull " + number + gearText;
    }

    /**
     * Recomputes a pull's run from its segment and writes the outcome back into the pull. On
     * success it stores the run and its gear and clears the description. On a Dyno$Fail it clears
     * the run, stores the reason as the description, and sets needsGear only for the NeedGear
     * subtype.
     */
    public static void runPull(LogDefinition log, Pull pull, DeviceSession session) {
        Segment segment = pull.segment;
        try {
            if (false) {
                throw (Dyno$Fail) null;
            }
            // A gear the user edited is used instead of the segment's own gear.
            Run run = pull.run = FlashHelpers.computePull(log.times, log.frames, segment.startMs, segment.endMs, session,
                    null, pullLabel(pull), pull.edited ? pull.gear : segment.gear, pull.autoCorrect);
            pull.description = null;
            // The run's gear is written back to pull.gear, and the flags are reset so that the row
            // shows figures instead of a gear prompt.
            pull.gear = run.gear;
            pull.needsGear = false;
            return;
        } catch (Dyno$Fail fail) {
            pull.run = null;
            pull.description = fail.reason;
            pull.needsGear = fail instanceof Dyno.NeedGear;
            return;
        }
    }

    /**
     * Tries KWP2000* on the K-line first and then BMW-FAST, and logs the label of whichever
     * answers. It returns null when neither answers.
     */
    public LiveDme findMs45() {
        p.l_2 log = (p.l_2) this.state;
        LiveDme dme = probeKwp(KwpMode.KWP2000S, DmeBus.K_LINE_KWP);
        if (dme != null) {
            log.b("MS45 on KWP2000*: " + dme.label);
            return dme;
        }
        // probeBmwFast returns null without probing when the link is closed.
        LiveDme fastDme = probeBmwFast();
        if (fastDme != null) {
            log.b("MS45 on BMW-FAST: " + fastDme.label);
            return fastDme;
        }
        return null;
    }

    /**
     * Stores the math channel definitions as JSON under graphMath, as {"next": next, "list":
     * [{"n", "name", "unit", "f"}, …]}. loadGraphMath reads this back through
     * TuneUtil.parseGraphMath.
     */
    public void saveGraphMath(ArrayList list, int next) {
        try {
            SharedPreferences.Editor editor = ((MainActivity) host).getPrefs().edit();
            JSONArray array = new JSONArray();
            int size = list.size();
            int i = 0;
            while (i < size) {
                Object item = list.get(i);
                i++;
                MathDef def = (MathDef) item;
                array.put(new JSONObject().put("n", def.mathId).put("name", def.name)
                        .put("unit", def.unit).put("f", def.formula));
            }
            String json = new JSONObject().put("next", next).put("list", array).toString();
            // apply writes the preference in the background, without waiting for the disk write.
            editor.putString("graphMath", json).apply();
        } catch (Throwable undeclared) {
            // JSONObject.put declares a checked JSONException; sneakyThrow rethrows any throwable
            // unchanged without a throws clause.
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns values only for MATH_ ids, from the map in the last computeMathChannels result held
     * in state. It returns null for other ids, before any computation, and for ids not in the map.
     */
    public double[] getMathValues(String id) {
        if (w.o.A(id, "MATH_", false)) {
            MapPoint computed = (MapPoint) this.state;
            if (computed != null) {
                return (double[]) ((HashMap) computed.values).get(id);
            }
        }
        return null;
    }

    /**
     * Collects the hits of every candidate in host into one list, in order. It returns the first
     * hit whose id equals id, or null; Objects.equals makes a null id match a null id.
     */
    public SkinSettings findChannelById(String id) {
        ArrayList candidates = (ArrayList) this.host;
        ArrayList hits = new ArrayList<>();
        int size = candidates.size();
        int i = 0;
        int j = 0;
        while (j < size) {
            Object item = candidates.get(j);
            j++;
            e.w_2.x0(((Candidate) item).hits, hits);
        }
        int hitCount = hits.size();
        while (true) {
            Object item;
            if (i < hitCount) {
                item = hits.get(i);
                i++;
                if (!Objects.equals(((SkinSettings) item).id, id)) {
                    continue;
                }
            } else {
                item = null;
            }
            return (SkinSettings) item;
        }
    }

    /**
     * Calls onReady with the gearbox setup and the car once both exist. Without a setup it only
     * shows where to enter one. Without a saved car it asks the user, passing on the stored
     * gearbox profile's name and automatic flag, or "Custom ratios" with the setup's own flag.
     */
    public void startDynoSetup(p.p_2 onReady) {
        List profiles = GearboxProfiles.GEARBOX_PROFILES;
        MainActivity activity = (MainActivity) this.host;
        SharedPreferences preferences = activity.getPrefs();
        VehicleSetup setup = GearboxProfiles.loadConfig(preferences, true);
        if (setup == null) {
            new AlertDialog.Builder(activity).setTitle("Set up your gearbox first")
                    .setMessage("The dyno turns rpm into road speed through the gear, so it needs your gearbox, diff ratio and tire size.\n\nLive data > \u2699 Setup > Gear.")
                    .setPositiveButton("OK", null).show();
            return;
        }
        List engines = DynoCar.engines;
        DynoCar car = FlashHelpers.parseVehicleConfig(activity.getPrefs().getString("dynoCar", null));
        if (car != null) {
            onReady.c(setup, car);
            return;
        }
        // Looks for the gearbox profile whose id equals the stored gearbox preference; an empty or
        // unknown id finds none.
        Iterator iterator = GearboxProfiles.GEARBOX_PROFILES.iterator();
        Object item;
        do {
            if (!iterator.hasNext()) {
                item = null;
                break;
            }
            item = iterator.next();
        } while (!Objects.equals(((Gearbox) item).id, activity.getPrefs().getString("gearbox", "")));
        Gearbox gearbox = (Gearbox) item;
        d.b_2 gearboxSpec;
        if (gearbox != null) {
            String name = gearbox.name;
            Boolean automatic = gearbox.auto;
            gearboxSpec = new d.b_2(name, automatic);
        } else {
            Boolean automatic = setup.auto;
            gearboxSpec = new d.b_2("Custom ratios", automatic);
        }
        // onReady and setup are passed to DialogClickAction2 for the "Set up the car" button, so
        // the callback is not called directly on this path.
        new AlertDialog.Builder(activity).setTitle("Tell the dyno about your car")
                .setMessage("Horsepower comes from how fast the car speeds up, so the dyno needs to know what it weighs. It takes a minute, and it's saved with your vehicle.")
                .setPositiveButton("Set up the car", new DialogClickAction2(this, gearboxSpec, onReady, setup, 0))
                .setNegativeButton("Not now", null).show();
    }

    /**
     * Evaluates the saved math definitions over the log, using the non-MATH_ channels as inputs.
     * It stores the result in state for getMathValues and showMathChannelDialog and returns the
     * result's channel list.
     */
    public List computeMathChannels(LogDefinition log, ArrayList channels, p.l_2 progress) {
        List defs = loadGraphMath();
        ArrayList plainChannels = new ArrayList<>();
        int size = channels.size();
        int i = 0;
        while (i < size) {
            Object item = channels.get(i);
            i++;
            String id = ((Channel) item).channelId;
            // Channels that pass the MATH_ check are left out, so only plain log channels go to
            // computeFormulas.
            if (!w.o.A(id, "MATH_", false)) {
                plainChannels.add(item);
            }
        }
        MapPoint computed = FlashHelpers.computeFormulas(defs, log, plainChannels, progress);
        state = computed;
        return (ArrayList) computed.channels;
    }

    /**
     * Returns the car description plus the gearbox. The gearbox is the stored profile's name,
     * passed through a0 with ":", or else text such as "6-speed manual" built from the ratio count
     * and the auto flag.
     */
    public String describeCar(DynoCar car, VehicleSetup gears) {
        String carText = car.describe();
        SharedPreferences preferences = ((MainActivity) host).getPrefs();
        String gearboxId = "";
        String stored = preferences.getString("gearbox", "");
        if (stored != null) {
            gearboxId = stored;
        }
        Iterator iterator = GearboxProfiles.GEARBOX_PROFILES.iterator();
        Object item;
        do {
            if (!iterator.hasNext()) {
                item = null;
                break;
            }
            item = iterator.next();
        } while (!Objects.equals(((Gearbox) item).id, gearboxId));
        Gearbox gearbox = (Gearbox) item;
        String name;
        String gearboxText;
        if (gearbox != null && (name = gearbox.name) != null) {
            gearboxText = w.g_2.a0(name, ":");
        } else {
            gearboxText = gears.ratios.length + "-speed " + (gears.auto ? "auto" : "manual");
        }
        return carText + " \u00b7 " + gearboxText;
    }

    /**
     * Returns one index per key. The first time a key is seen it is appended to the list and gets
     * size - 1, and later calls return the stored index, so keys "a", "b", "a" give 0, 1, 0.
     * synchronized keeps the list and the map in step when several threads register keys.
     */
    public synchronized int indexOfKey(String key) {
        Integer known = (Integer) ((HashMap) state).get(key);
        int index;
        if (known != null) {
            index = known;
        } else {
            ((ArrayList) host).add(key);
            ((HashMap) state).put(key, ((ArrayList) host).size() - 1);
            index = ((ArrayList) host).size() - 1;
        }
        return index;
    }

    /**
     * Returns the first candidate that has a hit whose id equals id, or null. Candidates with an
     * empty hit list are skipped.
     */
    public Candidate findGroupById(String id) {
        ArrayList candidates = (ArrayList) this.host;
        int size = candidates.size();
        int i = 0;
        outer: while (true) {
            Object item;
            if (i < size) {
                item = candidates.get(i);
                i++;
                ArrayList hits = ((Candidate) item).hits;
                if (hits != null && hits.isEmpty()) {
                    continue;
                }
                int hitCount = hits.size();
                int j = 0;
                Object hit;
                do {
                    if (j >= hitCount) {
                        continue outer;
                    }
                    hit = hits.get(j);
                    j++;
                } while (!Objects.equals(((SkinSettings) hit).id, id));
            } else {
                item = null;
            }
            return (Candidate) item;
        }
    }

    /**
     * Reads the graphMath JSON written by saveGraphMath; the definition list is the b part of the
     * parsed result.
     */
    public List loadGraphMath() {
        return (List) TuneUtil.parseGraphMath(((MainActivity) host).getPrefs().getString("graphMath", null)).b;
    }

    /**
     * Joins the weight with driver, the diff ratio, the tyre size, the weather correction and the
     * drivetrain loss with " · ". Metric weight 1520 kg prints as "1,520 kg", and imperial prints
     * it as "3,351 lb". 20 °C prints as 68 °F in imperial.
     */
    public String describeRun(DynoCar car, VehicleSetup gears, Run run, Weather weather) {
        double mass = run.massKg;
        String weightText = isImperial()
                ? String.format(Locale.US, "%,.0f lb", Arrays.copyOf(new Object[]{Double.valueOf(mass / 0.45359237)}, 1))
                : String.format(Locale.US, "%,.0f kg", Arrays.copyOf(new Object[]{Double.valueOf(mass)}, 1));
        String correction;
        if (weather == null) {
            correction = "uncorrected";
        } else {
            double tempC = weather.tempC;
            correction = "SAE corrected ("
                    + (isImperial()
                            ? String.format(Locale.US, "%.0f \u00b0F",
                                    Arrays.copyOf(new Object[]{Double.valueOf(tempC * 9 / 5 + 32)}, 1))
                            : String.format(Locale.US, "%.0f \u00b0C",
                                    Arrays.copyOf(new Object[]{Double.valueOf(tempC)}, 1)))
                    + ")";
        }
        String tireSize = ((MainActivity) this.host).getPrefs().getString("tireSize", "");
        // tireText is null when the preference is blank.
        String tireText = tireSize == null || w.g_2.M(tireSize) ? null : tireSize;
        String[] parts = new String[5];
        parts[0] = weightText.concat(" with driver");
        Locale locale = Locale.US;
        parts[1] = String.format(locale, "%.2f diff", Arrays.copyOf(new Object[]{Double.valueOf(gears.finalDrive)}, 1));
        parts[2] = tireText;
        parts[3] = correction;
        parts[4] = String.format(locale, "%.0f %% drivetrain loss",
                Arrays.copyOf(new Object[]{Double.valueOf(run.lossPct)}, 1));
        return e.q_2.K0(e.r_2.p0(parts), " \u00b7 ", null, null, null, 62);
    }

    /**
     * Opens the create-or-edit dialog for a math channel. The name, unit and formula fields are
     * prefilled from editing, and a row of operator keys and a searchable channel picker insert
     * text into the formula. Every field change re-runs checkFormula, and the Save button is wired
     * after show.
     */
    public void showMathChannelDialog(LogDefinition log, ArrayList channels, ModelCallback labels, MathDef editing,
            StageProgressListener onSaved) {
        MainActivity activity = (MainActivity) this.host;
        List defs = loadGraphMath();
        // only channels defined before the edited one may be referenced
        int limit;
        // limit is the edited definition's position in defs, found by mathId. When the definition
        // is not found, or when creating a new one, all definitions count. Editing the third of
        // five gives limit 2.
        if (editing != null) {
            Iterator iterator = defs.iterator();
            limit = 0;
            while (true) {
                if (!iterator.hasNext()) {
                    limit = -1;
                    break;
                }
                if (((MathDef) iterator.next()).mathId == editing.mathId) {
                    break;
                }
                limit++;
            }
            if (limit < 0) {
                limit = defs.size();
            }
        } else {
            limit = defs.size();
        }
        Iterable earlierDefs = e.q_2.Y0(defs, limit);
        ArrayList keys = new ArrayList<>(e.s.v0(earlierDefs));
        // The keys of those earlier definitions decide which computed math channels appear in the
        // picker and in the formula check.
        for (MathDef def : (Iterable<MathDef>) earlierDefs) {
            keys.add(def.key());
        }
        Set allowedKeys = e.q_2.g1(keys);
        MapPoint computed = (MapPoint) this.state;
        // When state is null (kind 5, before computeMathChannels has run), no math channels are
        // offered.
        Iterable computedChannels = computed != null ? (ArrayList) computed.channels : e.z.a;
        ArrayList usableMath = new ArrayList<>();
        for (Object item : computedChannels) {
            if (allowedKeys.contains(((Channel) item).channelId)) {
                usableMath.add(item);
            }
        }
        // checkChannels feeds the formula check and pickable below feeds the picker; both include
        // only the allowed math channels.
        ArrayList checkChannels = FlashHelpers.mergeChecks(channels, labels, usableMath);
        ViewGroup content = activity.getUi().createColumn(16, 6);
        ViewFactory nameUi = activity.getUi();
        String name;
        if (editing == null || (name = editing.name) == null) {
            name = "";
        }
        EditText nameField = nameUi.createEditText("Name (like Lambda)", name, false);
        ViewFactory unitUi = activity.getUi();
        String unit;
        if (editing == null || (unit = editing.unit) == null) {
            unit = "";
        }
        EditText unitField = unitUi.createEditText("Unit (\u03bb, psi, %\u2026)", unit, false);
        ViewGroup nameRow = activity.getUi().createRow();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -2, 1.6F);
        params.rightMargin = activity.getUi().dp(8);
        nameRow.addView(nameField, params);
        nameRow.addView(unitField, new LinearLayout.LayoutParams(0, -2, 1.0F));
        content.addView(nameRow, activity.getUi().marginParams(0));
        ViewFactory formulaUi = activity.getUi();
        String formula;
        if (editing == null || (formula = editing.formula) == null) {
            formula = "";
        }
        EditText formulaField = formulaUi.createEditText("Formula, like [AFR] / 14.7", formula, false);
        formulaField.setInputType(655361);
        formulaField.setTypeface(Typeface.MONOSPACE);
        formulaField.setTextSize(15.0F);
        formulaField.setHorizontallyScrolling(false);
        formulaField.setMaxLines(5);
        formulaField.setContentDescription("Formula");
        content.addView(formulaField);
        TextView status = activity.getUi().createText("", 13.5F, ThemeColors.textSecondary, true);
        status.setPadding(activity.getUi().dp(4), activity.getUi().dp(6), 0, activity.getUi().dp(2));
        status.setContentDescription("Formula check");
        content.addView(status);
        ViewGroup keyRow = activity.getUi().createRow();
        // Each key inserts its own text through OperatorInsertClickListener mode 1, while picker
        // rows use mode 0.
        for (String key : (List<String>) e.o.n0(new String[]{"+", "\u2212", "\u00d7", "\u00f7", "(", ")", "^", ">", "<",
                "prev(", "dt", "if(", "abs(", "min(", "max(", "smooth(", "round(", "clamp(", "sqrt("})) {
            TextView keyView = new TextView(activity);
            keyView.setText(key);
            keyView.setTextSize(14.0F);
            keyView.setTypeface(Typeface.MONOSPACE);
            keyView.setTextColor(ThemeColors.textPrimary);
            keyView.setGravity(17);
            keyView.setMaxLines(1);
            keyView.setMinWidth(activity.getUi().dp(40));
            keyView.setPadding(activity.getUi().dp(10), 0, activity.getUi().dp(10), 0);
            keyView.setContentDescription("key:" + key);
            // The ripple tint is the primary text colour at alpha 0x1e, drawn over a rounded
            // background in the alt surface colour.
            keyView.setBackground(new RippleDrawable(ColorStateList.valueOf(ThemeColors.textPrimary & 0xffffff
                    | 0x1e000000), ViewFactory.createRoundedBackground(activity.getUi(), ThemeColors.surfaceAlt, 10,
                            null, 12), null));
            keyView.setClickable(true);
            keyView.setOnClickListener(new OperatorInsertClickListener(1, formulaField, key));
            LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(-2, activity.getUi().dp(36));
            keyParams.rightMargin = activity.getUi().dp(6);
            keyRow.addView(keyView, keyParams);
        }
        HorizontalScrollView keyScroll = new HorizontalScrollView(activity);
        keyScroll.setHorizontalScrollBarEnabled(false);
        keyScroll.addView(keyRow);
        content.addView(keyScroll, activity.getUi().marginParams(6));
        TextView help = ViewFactory.createWrappedText(activity.getUi(),
                "prev(x) = the sample before, dt = seconds between samples, so ([N] - prev([N])) / dt is rpm per second. Tests like [N] > 3000 give 1 or 0: if([N] > 3000, [AFR], 0).",
                12.0F, ThemeColors.textSecondary, 8);
        help.setPadding(activity.getUi().dp(4), activity.getUi().dp(6), 0, 0);
        content.addView(help);
        TextView pickerLabel = ViewFactory.createLabel(activity.getUi(), "Tap a channel to put it in");
        pickerLabel.setPadding(0, activity.getUi().dp(12), 0, activity.getUi().dp(2));
        content.addView(pickerLabel);
        EditText searchField = activity.getUi().createEditText("Find a channel (boost, knock, rpm\u2026)", "", false);
        content.addView(searchField);
        LinearLayout picker = activity.getUi().createColumn(0, 0);
        content.addView(picker, activity.getUi().marginParams(4));
        ArrayList pickable = e.q_2.S0(channels, usableMath);
        // The picker starts with the empty query, which keeps every pickable channel as a match.
        showInsertPicker(picker, pickable, this, labels, formulaField, "");
        ClickTask searchTask = new ClickTask(searchField, picker, pickable, this, labels, formulaField);
        searchField.addTextChangedListener(new TextWatcherAdapter(1, searchTask));
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(editing == null ? "New math channel" : "Change math channel");
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        // Save gets a null listener at build time. Its real listener is attached after show, when
        // getButton(-1) can return the button, and this keeps the default click handling from
        // closing the dialog.
        AlertDialog dialog = builder.setView(scroll).setPositiveButton("Save", null).setNegativeButton("Cancel", null)
                .show();
        Button saveButton = dialog.getButton(-1);
        // Runs the check once, so the status and Save state match the prefilled fields before any
        // typing.
        checkFormula(this, log, formulaField, checkChannels, status, unitField, nameField, saveButton);
        // Three watchers with the same arguments, in modes 0, 1 and 2, follow the formula, name
        // and unit fields, so the check runs again whenever any of them changes.
        ScanTableAction formulaCheck = new ScanTableAction(this, log, formulaField, checkChannels, status, unitField,
                nameField, saveButton, 0);
        formulaField.addTextChangedListener(new TextWatcherAdapter(1, formulaCheck));
        ScanTableAction nameCheck = new ScanTableAction(this, log, formulaField, checkChannels, status, unitField,
                nameField, saveButton, 1);
        nameField.addTextChangedListener(new TextWatcherAdapter(1, nameCheck));
        ScanTableAction unitCheck = new ScanTableAction(this, log, formulaField, checkChannels, status, unitField,
                nameField, saveButton, 2);
        unitField.addTextChangedListener(new TextWatcherAdapter(1, unitCheck));
        // The save listener gets the three fields, editing, the dialog and onSaved.
        saveButton.setOnClickListener(new PageActionClickListener(nameField, unitField, formulaField, this, editing,
                dialog, onSaved, 2));
    }

    /**
     * Linear search of the entry list in state by identifier; it returns the first match or null.
     */
    public ChannelEntry findBlockById(String id) {
        ArrayList entries = (ArrayList) this.state;
        int size = entries.size();
        int i = 0;
        while (true) {
            Object item;
            if (i < size) {
                item = entries.get(i);
                i++;
                if (!Objects.equals(((ChannelEntry) item).identifier, id)) {
                    continue;
                }
            } else {
                item = null;
            }
            return (ChannelEntry) item;
        }
    }

    /**
     * Defaults to true when the preference has never been set.
     */
    public boolean isImperial() {
        return ((MainActivity) host).getPrefs().getBoolean("imperial", true);
    }

    /**
     * Full-screen history dialog. The Compare button and the sheet list share one selection set,
     * which populateHistory trims and uses to show or hide Compare.
     */
    public void showDynoHistory() {
        MainActivity activity = (MainActivity) this.host;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewFactory ui = (ViewFactory) this.state;
        LinearLayout layout = ui.createColumn(16, 12);
        layout.setBackgroundColor(ThemeColors.surfaceBase);
        LinearLayout sheetList = ui.createColumn(0, 0);
        LinkedHashSet selected = new LinkedHashSet<>();
        // The click action given at creation is replaced on the next line by the
        // MultiActionClickListener that holds the selection set.
        GrowButton compareButton = ui.createGrowButton("Compare", ThemeColors.secondaryOrange, 46, new ValueTask(22));
        compareButton.setOnClickListener(new MultiActionClickListener(this, selected, 1));
        ViewGroup header = ui.createRow();
        header.addView(ui.createText("Dyno history", 20.0F, ThemeColors.textPrimary, true), ui.weightParams(1.0F, 0));
        TextView close = ui.createText("\u2715", 22.0F, ThemeColors.textSecondary, true);
        close.setPadding(ui.dp(14), ui.dp(4), ui.dp(8), ui.dp(4));
        close.setContentDescription("Close");
        close.setClickable(true);
        close.setOnClickListener(new DialogDismissClickListener(dialog, 2));
        header.addView(close);
        layout.addView(header);
        layout.addView(ViewFactory.createWrappedText(ui,
                "Tap a sheet to open it. Hold one to pick it, then pick more to compare them on one sheet.", 13.0F,
                ThemeColors.textSecondary, 8), ui.marginParams(4));
        layout.addView(compareButton, ui.marginParams(10));
        layout.addView(sheetList, ui.marginParams(6));
        populateHistory(sheetList, this, selected, compareButton);
        ScrollView scroll = new ScrollView(activity);
        scroll.setBackgroundColor(ThemeColors.surfaceBase);
        scroll.addView(layout);
        dialog.setContentView(scroll);
        dialog.show();
    }

    /**
     * Reads the controller ident with startTime 1200 and a single retry, and builds a LiveDme
     * labelled with the part number and data reference. An IOException gives null. The finally
     * block puts the link back on DS2 framing whether the probe succeeds or fails.
     */
    public LiveDme probeKwp(KwpMode mode, DmeBus bus) {
        Link link = (Link) this.host;
        DmeFlashSession session = new DmeFlashSession(link, mode, (p.l_2) state);
        DmeSession2 timing = session.kwp;
        timing.startTime = 1200L;
        timing.retries = 1;
        try {
            if (false) {
                throw (IOException) null;
            }
            Ms45Ident ident = session.readIdent();
            String partNumber = ident.partNumber;
            // An empty part number is passed as null to the join, so the label is built from the
            // data reference alone.
            String label = e.q_2.K0(e.r_2.p0(new String[]{partNumber.length() <= 0 ? null : partNumber, ident.dataRef}),
                    " ", null, null, null, 62);
            return new LiveDme(bus, DmeFamily.MS45, label, ident.identRaw, ident.getVariantLabel(), ident);
        } catch (IOException ex) {
            return null;
        } finally {
            link.setFraming(LinkFraming.DS2);
        }
    }

    /**
     * Returns the next free name for prefix. It gathers candidate ids, their hit ids, entry
     * identifiers and taken, keeps those passing the prefix check, parses the number that follows
     * the prefix, and returns prefix plus the highest number + 1. With X1 and X3 present, prefix X
     * gives X4.
     */
    public String nextChannelName(String prefix, Collection taken) {
        ArrayList candidates = (ArrayList) this.host;
        ArrayList groupIds = new ArrayList<>(e.s.v0(candidates));
        int size = candidates.size();
        int highest = 0;
        int i = 0;
        while (i < size) {
            Object item = candidates.get(i);
            i++;
            groupIds.add(((Candidate) item).id);
        }
        ArrayList hitIds = new ArrayList<>();
        int candidateCount = candidates.size();
        int j = 0;
        while (j < candidateCount) {
            Object item = candidates.get(j);
            j++;
            ArrayList hits = ((Candidate) item).hits;
            ArrayList ids = new ArrayList<>(e.s.v0(hits));
            int hitCount = hits.size();
            int k = 0;
            while (k < hitCount) {
                Object hit = hits.get(k);
                k++;
                ids.add(((SkinSettings) hit).id);
            }
            e.w_2.x0(ids, hitIds);
        }
        ArrayList knownIds = e.q_2.S0(groupIds, hitIds);
        ArrayList entries = (ArrayList) this.state;
        ArrayList entryIds = new ArrayList<>(e.s.v0(entries));
        int entryCount = entries.size();
        int m = 0;
        while (m < entryCount) {
            Object item = entries.get(m);
            m++;
            entryIds.add(((ChannelEntry) item).identifier);
        }
        ArrayList allIds = e.q_2.S0(e.q_2.S0(knownIds, entryIds), taken);
        ArrayList prefixed = new ArrayList<>();
        int idCount = allIds.size();
        int n = 0;
        while (n < idCount) {
            Object item = allIds.get(n);
            n++;
            if (w.o.A((String) item, prefix, false)) {
                prefixed.add(item);
            }
        }
        ArrayList numbers = new ArrayList<>();
        int prefixedCount = prefixed.size();
        int r = 0;
        while (r < prefixedCount) {
            Object item = prefixed.get(r);
            r++;
            String id = (String) item;
            Integer number = w.n_2.s(w.g_2.D(prefix.length(), id));
            if (number != null) {
                numbers.add(number);
            }
        }
        // With no numbered ids, highest stays 0, so the first name is prefix followed by 1.
        Integer max = (Integer) e.q_2.N0(numbers);
        if (max != null) {
            highest = max;
        }
        highest++;
        return prefix + highest;
    }

    /**
     * Switches an open link to 115200 for the BMW-FAST probe, then restores 9600 and DS2 framing
     * on every path: after success, after an IOException, and before rethrowing any other
     * throwable.
     */
    public LiveDme probeBmwFast() {
        Link link = (Link) this.host;
        boolean open = link.isOpen();
        LiveDme found = null;
        if (!open) {
            return null;
        }
        try {
            link.setMode(115200, false);
            found = probeKwp(KwpMode.BMW_FAST, DmeBus.K_LINE_BMW_FAST);
        } catch (IOException ex) {
        } catch (Throwable thrown) {
            try {
                // Reset errors are ignored here so that the original throwable is the one
                // rethrown.
                link.setMode(9600, true);
            } catch (IOException ignored) {
            }
            link.setFraming(LinkFraming.DS2);
            throw thrown;
        }
        // back to the default K-line speed
        try {
            link.setMode(9600, true);
        } catch (IOException ignored) {
        }
        link.setFraming(LinkFraming.DS2);
        return found;
    }

    /** Rethrows a checked exception without declaring it. */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
