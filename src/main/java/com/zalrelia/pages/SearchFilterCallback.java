/*
 * Implements a one-argument callback whose behaviour kind picks, using untyped fields whose
 * meaning each branch restores by casting. Kind 0 takes a checkbox result, closes the dialog in
 * target, and shows a virtual dyno sheet built by LogReport, reporting any Dyno$Fail as an error.
 * Kind 1 forwards a flag and the captured tune values to FlashPage.showConfirmDialog. Kind 2 takes
 * a search query and rebuilds GraphPage's channel picker list by filtering the log's channels on
 * every search word and grouping the hits. It also refreshes the summary counts and the pinned and
 * shown actions.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.Ds2Flasher$Mode;
import com.zalrelia.core.Dyno$Fail;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.tasks.DmeInfo;
import app.tasks.TextHelper;

public final class SearchFilterCallback implements p.l_2 {
    // selects which of the captured callbacks this instance runs
    public final int kind;

    /**
     * first through sixth and target carry different types per kind. The casts at the start of
     * each case in b define them, so a constructor call must supply values in that layout.
     */
    public final Object first;

    public final Object second;

    public final Object third;

    public final Object fourth;

    public final Object fifth;

    public final Object target;

    public final Object sixth;

    /**
     * Fixes kind 2. The list, summary, recorder and the two action labels go to first through
     * fifth, the dialog holder goes to target, and the search field goes to sixth.
     */
    public SearchFilterCallback(LinearLayout linearLayout, TextView textView, GraphPage dataRecorder, TextView textView2, TextView textView3, q.n_2 ref, EditText editText) {
        this.kind = 2;
        this.first = linearLayout;
        this.second = textView;
        this.third = dataRecorder;
        this.fourth = textView2;
        this.fifth = textView3;
        this.target = ref;
        this.sixth = editText;
    }

    /**
     * General form used for kinds 0 and 1; third is declared Serializable, so the value passed
     * there must be one.
     */
    public SearchFilterCallback(Object target, Object first, Object second, Serializable third, Object fourth, Object fifth, Object sixth, int kind) {
        this.kind = kind;
        this.target = target;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
        this.sixth = sixth;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            case 0: {
                q.n_2 dialogRef = (q.n_2) this.target;
                DynoHelper helper = (DynoHelper) this.first;
                LogDefinition log = (LogDefinition) this.second;
                ArrayList runs = (ArrayList) this.third;
                DynoCar car = (DynoCar) this.fourth;
                VehicleSetup setup = (VehicleSetup) this.fifth;
                DeviceSession session = (DeviceSession) this.sixth;
                // Unboxing throws if obj is null.
                boolean checked = (Boolean) obj;
                // Throws naming dlg if the holder's b field does not yet hold the dialog.
                Object dlg = dialogRef.b;
                if (dlg == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((AlertDialog) dlg).dismiss();
                // The dialog is already dismissed here, so it stays closed if building the sheet
                // fails. The same LogReport supplies the first Sheet through b(null) and is also
                // passed to showVirtualDyno.
                LogReport sheetBuilder = new LogReport(runs, checked, helper, car, setup, log, session);
                // A Dyno$Fail raised while building or showing the sheet is caught and shown to
                // the user with its reason.
                try {
                    // Dyno.Fail is thrown from code that declares no throws clause
                    if (false) {
                        throw (Dyno$Fail) null;
                    }
                    DynoHelper.showVirtualDyno(helper, (Sheet) sheetBuilder.b(null), false, sheetBuilder,
                            DynoHelper.medianAmp(log), null, 16);
                } catch (Dyno$Fail fail) {
                    ((MainActivity) helper.context).showError("Can't make that sheet", fail.reason);
                }
                return kotlin.Unit.INSTANCE;
            }
            // obj is unboxed into the last Boolean argument. The other six values go to
            // FlashPage.showConfirmDialog in field order, first through sixth, with target as the
            // page.
            case 1:
                ((FlashPage) this.target).showConfirmDialog((TuneData2) this.first, (TuneData2) this.second,
                        (Ds2Flasher$Mode) this.third, (String) this.fourth, (DmeInfo) this.fifth,
                        (List) this.sixth, (Boolean) obj);
                return kotlin.Unit.INSTANCE;
            default: {
                LinearLayout list = (LinearLayout) this.first;
                TextView summary = (TextView) this.second;
                GraphPage recorder = (GraphPage) this.third;
                TextView pinnedAction = (TextView) this.fourth;
                TextView shownAction = (TextView) this.fifth;
                q.n_2 dialogRef = (q.n_2) this.target;
                EditText search = (EditText) this.sixth;
                String query = (String) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(query, "q");
                // The list is emptied on every call and rebuilt from scratch, so repeated calls
                // replace rows rather than append them.
                list.removeAllViews();
                ArrayList<String> shown = recorder.shownChannels;
                MainActivity activity = recorder.activity;
                ViewFactory viewFactory = recorder.ui;
                ArrayList<String> pinned = recorder.pinnedChannels;
                // Counts only pinned ids that still resolve to a channel through channelFor; the <
                // 0 test trips only on int overflow.
                int pinnedCount = 0;
                for (String pinnedId : pinned) {
                    if (recorder.channelFor(pinnedId) != null && ++pinnedCount < 0) {
                        e.r_2.t0();
                        throw null;
                    }
                }
                // Example: 3 shown ids, 2 resolvable pins and 40 channels give "3 on the graph · 2
                // pinned · 40 in this log". The shown count is the raw list size, unlike the
                // pinned count.
                String shownSummary = shown.size() + " on the graph · " + pinnedCount + " pinned · " + ((List) recorder.channelSource).size() + " in this log";
                summary.setText(shownSummary);
                // The pinned action shows whenever the pinned list is non-empty, even if none of
                // its ids resolve in this log.
                ViewFactory.setShown(pinnedAction, !pinned.isEmpty());
                ViewFactory.setShown(shownAction, !shown.isEmpty());
                // Lowercasing with Locale.ROOT keeps matching independent of the device language.
                // The no-match message still quotes the original query.
                String lowered = w.g_2.e0(query).toString().toLowerCase(Locale.ROOT);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowered, "toLowerCase(...)");
                // The split below follows the \s+ pattern by hand: text between whitespace runs
                // becomes a piece, plus the tail after the last run.
                Pattern compile = Pattern.compile("\\s+");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
                w.g_2.S(0);
                Matcher matcher = compile.matcher(lowered);
                Iterable parts;
                // With no whitespace, the whole lowered string is the only piece.
                if (!matcher.find()) {
                    parts = TuneUtil.listOf(lowered.toString());
                } else {
                    ArrayList<String> pieces = new ArrayList<>(10);
                    int start = 0;
                    do {
                        pieces.add(lowered.subSequence(start, matcher.start()).toString());
                        start = matcher.end();
                    } while (matcher.find());
                    // Example: "boost  rpm" matches the two spaces once, giving pieces "boost" and
                    // "rpm". A leading or trailing run would add an empty piece.
                    pieces.add(lowered.subSequence(start, lowered.length()).toString());
                    parts = pieces;
                }
                ArrayList<String> tokens = new ArrayList<>();
                for (Object part : parts) {
                    String word = (String) part;
                    // Empty pieces are dropped. An empty query leaves no tokens, so allFound stays
                    // true and every channel passes the filter below.
                    if (word.length() > 0) {
                        tokens.add(word);
                    }
                }
                List channelSource = (List) recorder.channelSource;
                ArrayList<Channel> matches = new ArrayList<>();
                Iterator channels = channelSource.iterator();
                while (channels.hasNext()) {
                    Channel ch = (Channel) channels.next();
                    // a channel is listed only when every search word occurs in its text
                    boolean allFound = true;
                    for (String token : tokens) {
                        String chId = ch.channelId;
                        // The searched text joins the title, the label from labelFor and the
                        // group, plus the unit and id passed through
                        // TextHelper.appendToBuilderFour. It is lowercased the same way as the
                        // query.
                        String lowerCase = TextHelper.appendToBuilderFour(new StringBuilder().append(ch.title).append(" ")
                                .append(recorder.labelFor(chId)).append(" ").append(ch.group), " ", ch.unit, " ", chId)
                                .toLowerCase(Locale.ROOT);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                        // The first token that fails ends the inner loop for this channel.
                        if (!w.g_2.B(lowerCase, token, false)) {
                            allFound = false;
                            break;
                        }
                    }
                    if (allFound) {
                        matches.add(ch);
                    }
                }
                // With no matches, a single message row is added and the grouping loops below add
                // nothing.
                if (matches.isEmpty()) {
                    TextView none = ViewFactory.label(viewFactory, TextHelper.concatThree("Nothing matches \"", query, "\""), 14.0f, ThemeColors.textSecondary, 8);
                    none.setPadding(viewFactory.dp(4), viewFactory.dp(12), 0, 0);
                    list.addView(none);
                }
                // LinkedHashMap keeps groups in the order of their first match, and each group's
                // list keeps source order. For example, A(Engine), B(Fuel), C(Engine) give Engine:
                // A, C, then Fuel: B.
                LinkedHashMap<String, List<Channel>> byGroup = new LinkedHashMap<>();
                for (Channel ch2 : matches) {
                    List<Channel> members = byGroup.get(ch2.group);
                    if (members == null) {
                        members = new ArrayList<>();
                        byGroup.put(ch2.group, members);
                    }
                    members.add(ch2);
                }
                for (Map.Entry<String, List<Channel>> groupEntry : byGroup.entrySet()) {
                    String groupName = groupEntry.getKey();
                    List<Channel> groupChannels = groupEntry.getValue();
                    TextView section = ViewFactory.sectionHeader(viewFactory, groupName);
                    section.setPadding(0, viewFactory.dp(12), 0, viewFactory.dp(2));
                    list.addView(section);
                    for (Channel ch3 : groupChannels) {
                        String id = ch3.channelId;
                        // isShown drives the checkbox state, its tint, and the title's font and
                        // colour.
                        boolean isShown = shown.contains(id);
                        TextFitLinearLayout row = viewFactory.row();
                        row.setPadding(0, viewFactory.dp(2), 0, viewFactory.dp(2));
                        CheckBox checkBox = new CheckBox(activity);
                        checkBox.setChecked(isShown);
                        // Shown channels use their graph colour passed through
                        // GraphPage.readableColor; hidden ones use the secondary text colour.
                        checkBox.setButtonTintList(ColorStateList.valueOf(isShown ? GraphPage.readableColor(recorder.colorFor(id)) : ThemeColors.textSecondary));
                        // The "show:" and "pin:" prefixes plus the id give each control its own
                        // content description per channel.
                        checkBox.setContentDescription("show:" + id);
                        // EditButtonListener kinds 0, 1 and 2 handle the checkbox, the title and the pin.
                        // Each one gets the dialog ref and the search field.
                        checkBox.setOnClickListener(new EditButtonListener(recorder, ch3, dialogRef, search, 0));
                        row.addView(checkBox);
                        TextView view = new TextView(activity);
                        SpannableStringBuilder unitNote = new SpannableStringBuilder(ch3.title);
                        // The unit text comes from the a field of the value unitFor returns.
                        String unitText = (String) recorder.unitFor(ch3).a;
                        // The unit suffix is added only when w.g_2.M(unitText) is false.
                        if (!w.g_2.M(unitText)) {
                            int at = unitNote.length();
                            unitNote.append("  ·  " + unitText);
                            // The span starts at the old length, so only the appended separator
                            // and unit are tinted; flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                            unitNote.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), at, unitNote.length(), 33);
                        }
                        view.setText(unitNote);
                        view.setTextSize(15.0f);
                        view.setTypeface(isShown ? GaugeFonts.titleFont : GaugeFonts.valueFont);
                        view.setTextColor(isShown ? GraphPage.readableColor(recorder.colorFor(id)) : ThemeColors.textPrimary);
                        view.setPadding(viewFactory.dp(2), viewFactory.dp(8), viewFactory.dp(4), viewFactory.dp(8));
                        view.setOnClickListener(new EditButtonListener(recorder, ch3, dialogRef, search, 1));
                        // Width 0 with weight 1 makes the title take all the width left between
                        // the checkbox and the pin; -2 is WRAP_CONTENT for the height.
                        row.addView(view, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        boolean isPinned = pinned.contains(id);
                        TextView pin = new TextView(activity);
                        pin.setText(isPinned ? "Pinned" : "Pin");
                        pin.setTextSize(12.5f);
                        pin.setTypeface(GaugeFonts.titleFont);
                        pin.setMaxLines(1);
                        // 17 is Gravity.CENTER.
                        pin.setGravity(17);
                        pin.setMinWidth(viewFactory.dp(64));
                        pin.setTextColor(isPinned ? ThemeColors.textPrimary : ThemeColors.textSecondary);
                        if (isPinned) {
                            // Keeps okGreen's RGB bits and sets alpha to 60 in dark mode or 36
                            // otherwise, giving a faint fill of the same green.
                            int fill = ThemeColors.okGreen & 16777215 | ((ThemeColors.darkMode ? 60 : 36) << 24);
                            // -1610612736 is 0xA0000000, so the stroke is the same green at alpha
                            // 160.
                            int stroke = ThemeColors.okGreen & 16777215 | (-1610612736);
                            GradientDrawable pinnedBackground = viewFactory.roundedBox(fill, 14, stroke, 1);
                            pin.setBackground(pinnedBackground);
                        } else {
                            // Unpinned chips get a zero, fully transparent fill and only a border.
                            GradientDrawable unpinned = viewFactory.roundedBox(0, 14, ThemeColors.borderColor, 1);
                            pin.setBackground(unpinned);
                        }
                        pin.setPadding(viewFactory.dp(10), viewFactory.dp(7), viewFactory.dp(10), viewFactory.dp(7));
                        pin.setContentDescription("pin:" + id);
                        pin.setOnClickListener(new EditButtonListener(recorder, ch3, dialogRef, search, 2));
                        row.addView(pin);
                        list.addView(row);
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
