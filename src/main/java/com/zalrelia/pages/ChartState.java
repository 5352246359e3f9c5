/*
 * Builds and drives a panel for comparing a second log against the one shown in a GraphPage's
 * graph. The constructor creates every view once: a status line, an offset readout, a stop button,
 * four offset step buttons and an auto-align button, all placed in rootLayout. startCompare stores
 * the second run and its math channel values, then hands its times, a TraceMapper and a starting
 * offset to the graph. It then shows a toast unless told to stay silent. clear undoes this and
 * detaches the panel, and updateOffsetText mirrors the graph's current offset into the readout.
 */
package com.zalrelia.pages;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.LogAlignment;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.LogTiming;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.LogGraphView;
import com.zalrelia.ui.ThemeColors;
import app.tasks.FlashHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChartState {
    public final MainActivity activity;
    public final GraphPage compareState;
    public final MainScreen controller;
    public final ModelCallback callbacks;

    /**
     * The LogDefinition being compared; clear treats null as no compare active and returns at
     * once.
     */
    public LogDefinition secondRun;
    public File secondFile;
    /**
     * Emptied at the start of every compare and in clear, so nothing stored for one second log
     * outlives it.
     */
    public final HashMap offsetCache;

    public final ViewFactory uiFactory;
    /**
     * Root of the panel built in the constructor; clear removes it from whatever ViewGroup holds
     * it.
     */
    public final LinearLayout rootLayout;

    public final TextView statusView;
    public final TextView offsetView;
    public final TextView stopButton;
    public final TextView alignButton;

    /**
     * Math channel values for the second log, keyed by channel id, from computeMathValues.
     * startCompare's hint check reads it to decide whether a MATH_ channel exists in both logs.
     */
    public Map results;

    /**
     * Builds the whole panel once, and the same views serve every later compare; nothing here
     * attaches rootLayout to a parent.
     */
    public ChartState(MainActivity activity, GraphPage compareState, MainScreen controller, ModelCallback callbacks) {
        super();
        this.activity = activity;
        this.compareState = compareState;
        this.controller = controller;
        this.callbacks = callbacks;
        uiFactory = activity.getUi();
        offsetCache = new HashMap();
        results = e.a0.a;

        TextView statusView = new TextView(activity);
        statusView.setTextSize(13.0F);
        statusView.setMaxLines(1);
        statusView.setEllipsize(TextUtils.TruncateAt.END);
        statusView.setContentDescription("Comparing");
        this.statusView = statusView;

        TextView offsetView = new TextView(activity);
        offsetView.setTextSize(12.5F);
        offsetView.setTypeface(GaugeFonts.numberFont);
        offsetView.setFontFeatureSettings("tnum");
        offsetView.setTextColor(ThemeColors.textSecondary);
        offsetView.setMaxLines(1);
        offsetView.setContentDescription("Compare offset");
        this.offsetView = offsetView;

        // Stop and auto-align both use CompareTask and differ only in its second argument: 0 here,
        // 1 for alignButton.
        TextView stopButton = makeButton("\u2715 Stop", "Stop comparing", ThemeColors.alertRed, new CompareTask(this, 0));
        stopButton.setPadding(uiFactory.dp(10), 0, uiFactory.dp(10), 0);
        this.stopButton = stopButton;

        // Each entry holds a step in milliseconds, a button label and the end of an accessibility
        // phrase, so the buttons run −1000, −100, +100, +1000 ms.
        Iterable zipped = e.o.n0(new d.e_2[]{new d.e_2(-1000.0, "\u22121s", "back 1 s"), new d.e_2(-100.0, "\u22120.1", "back 0.1 s"), new d.e_2(100.0, "+0.1", "on 0.1 s"), new d.e_2(1000.0, "+1s", "on 1 s")});
        ArrayList buttons = new ArrayList(e.s.v0(zipped));
        Iterator iterator = zipped.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            d.e_2 triple = (d.e_2) element;
            double ms = ((Number)triple.a).doubleValue();
            String label = (String)triple.b;
            // Gives descriptions such as "Move the second log back 1 s".
            String desc = TextHelper.join("Move the second log ", (String)triple.c);
            // Each step button gets its own OffsetStepAction that carries its millisecond amount.
            OffsetStepAction action = new OffsetStepAction(this, ms, 0);
            TextView button = makeButton(label, desc, ThemeColors.textPrimary, action);
            buttons.add(button);
        }

        TextView alignButton = makeButton("Auto-align", "Auto-align the second log", ThemeColors.okGreen, new CompareTask(this, 1));
        this.alignButton = alignButton;

        LinearLayout root = uiFactory.column(0, 0);
        int top = uiFactory.dp(7);
        int bottom = uiFactory.dp(8);
        int right = uiFactory.dp(8);
        root.setPadding(uiFactory.dp(10), top, right, bottom);
        ViewFactory ui = uiFactory;
        int color = ThemeColors.surfaceRaised;
        Integer borderColor = null;
        int cornerRadius = 12;
        // A border colour is passed only in dark mode; in light mode roundedBackground gets null
        // for it.
        if (ThemeColors.darkMode) {
            borderColor = Integer.valueOf(ThemeColors.borderColor);
        }
        int strokeWidth = 8;
        int bgColor = color;
        android.graphics.drawable.Drawable bgDrawable = ViewFactory.roundedBackground(ui, bgColor, cornerRadius, borderColor, strokeWidth);
        root.setBackground(bgDrawable);

        ViewGroup statusRow = uiFactory.row();
        TextView sv = this.statusView;
        int statusWidth = 0;
        // A width of 0 with weight 1 lets the status text take whatever space the offset readout
        // and stop button (−2, wrap content) leave over. Its single line is then cut off with an
        // ellipsis.
        int statusHeight = -2;
        float statusWeight = 1.0f;
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(statusWidth, statusHeight, statusWeight);
        statusRow.addView((View)sv, (ViewGroup.LayoutParams)statusLp);
        TextView ov = this.offsetView;
        int offMargin = uiFactory.dp(6);
        int offRight = uiFactory.dp(8);
        int offHeight = -2;
        int offWidth = -2;
        LinearLayout.LayoutParams offLp = new LinearLayout.LayoutParams(offWidth, offHeight);
        offLp.leftMargin = offMargin;
        offLp.rightMargin = offRight;
        statusRow.addView((View)ov, (ViewGroup.LayoutParams)offLp);
        TextView stopBtn = this.stopButton;
        int stopHeight = uiFactory.dp(30);
        int stopWidth = -2;
        LinearLayout.LayoutParams stopLp = new LinearLayout.LayoutParams(stopWidth, stopHeight);
        statusRow.addView((View)stopBtn, (ViewGroup.LayoutParams)stopLp);
        root.addView((View)statusRow, (ViewGroup.LayoutParams)uiFactory.rowParams(0));

        ViewGroup buttonRow = uiFactory.row();
        Iterator btnIter = buttons.iterator();
        int idx2 = 0;
        while (btnIter.hasNext()) {
            Object btnObj = btnIter.next();
            int idx = idx2;
            idx2 = idx + 1;
            TextView btn = (TextView) btnObj;
            // The four step buttons get weight 1 each and alignButton weight 2, so auto-align
            // takes 2/6 of the row's free width.
            LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(0, uiFactory.dp(32), 1.0f);
            // Only idx 1 (the −0.1 button) gets a 10 dp gap, which sets the two back buttons apart
            // from the forward ones. The others get 5 dp.
            btnLp.rightMargin = uiFactory.dp(idx == 1 ? 10 : 5);
            buttonRow.addView((View)btn, (ViewGroup.LayoutParams)btnLp);
        }
        buttonRow.addView((View)this.alignButton, (ViewGroup.LayoutParams)new LinearLayout.LayoutParams(0, uiFactory.dp(32), 2.0f));
        root.addView((View)buttonRow, (ViewGroup.LayoutParams)uiFactory.rowParams(6));

        this.rootLayout = root;
    }

    /**
     * Appends a space plus label and styles that whole appended range, space included, at 0.78 of
     * the text size in textSecondary. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, so text added
     * later does not pick up the style.
     */
    public static final void appendSmallLabel(SpannableStringBuilder sb, String label) {
        int textStart = sb.length();
        sb.append(" ").append((CharSequence)label);
        int spanEnd = sb.length();
        sb.setSpan(new RelativeSizeSpan(0.78f), textStart, spanEnd, 33);
        sb.setSpan((Object)(new ForegroundColorSpan(ThemeColors.textSecondary)), textStart, spanEnd, 33);
    }

    /**
     * A single no-break space gives the DoubleLineSpan a character to sit on. It gets gapPx, a 13
     * dp size and a 1.6 dp float.
     */
    public final void appendSpacer(SpannableStringBuilder sb, int gapPx) {
        int pos = sb.length();
        sb.append("\u00a0");
        DoubleLineSpan span = new DoubleLineSpan(gapPx, this.uiFactory.dp(13), this.uiFactory.dpFloat(1.6f));
        sb.setSpan((Object)span, pos, sb.length(), 33);
    }

    public final TextView makeButton(String text, String description, int textColor, p.a_2 onClick) {
        TextView btn = new TextView(this.activity);
        btn.setText((CharSequence)text);
        btn.setTextSize(12.5F);
        btn.setTypeface(GaugeFonts.titleFont);
        btn.setTextColor(textColor);
        // Gravity 17 is Gravity.CENTER (CENTER_HORIZONTAL 1 | CENTER_VERTICAL 16).
        btn.setGravity(17);
        btn.setMaxLines(1);
        btn.setSingleLine(true);
        btn.setPadding(this.uiFactory.dp(4), 0, this.uiFactory.dp(4), 0);
        btn.setContentDescription((CharSequence)description);

        // Ripple effect with primary text color tint
        ColorStateList rippleColor = ColorStateList.valueOf(ThemeColors.textPrimary & 0xFFFFFF | 0x1E000000);
        // The ripple colour keeps textPrimary's RGB and replaces its alpha with 0x1E (30 of 255,
        // about 12%). The rounded background is drawn under the ripple, with a border only in dark
        // mode.
        android.graphics.drawable.Drawable bgDrawable;
        ViewFactory ui = this.uiFactory;
        int bgColor = ThemeColors.surfaceAlt;
        int cornerRadius = 10;
        Integer borderColor = null;
        int strokeWidth = 8;
        if (ThemeColors.darkMode) {
            borderColor = Integer.valueOf(ThemeColors.borderColor);
        }
        bgDrawable = ViewFactory.roundedBackground(ui, bgColor, cornerRadius, borderColor, strokeWidth);
        RippleDrawable ripple = new RippleDrawable(rippleColor, bgDrawable, null);
        btn.setBackground((android.graphics.drawable.Drawable)ripple);
        btn.setClickable(true);
        btn.setOnClickListener(new ActionClickListener2(1, onClick));
        return btn;
    }

    /**
     * Returns values only when at least one channel in channelSource has a MATH_ id. It returns
     * from inside the loop on the first such channel, so the formulas are computed at most once.
     * Otherwise it falls back to e.a0.a.
     */
    public final Map computeMathValues(LogDefinition pl) {
        String id;

        Collection collection = (Collection)this.compareState.channelSource;
        if (collection == null || !collection.isEmpty()) {
            Iterator iter = ((Iterable)collection).iterator();
            while (iter.hasNext()) {
                Object c = iter.next();
                id = ((Channel)c).channelId;
                if (w.o.A(id, "MATH_", false)) {
                    Set pk = pl.getKeys();
                    // The base channel list depends on the log's mode: ColumnRules.channels for
                    // MS43X logs, otherwise TuneUtil.buildSensorList(). Either one is combined
                    // with pl.extra.
                    ArrayList defaults = e.q_2.S0(pl.mode == Ds2Logger$Mode.MS43X ? ColumnRules.channels : TuneUtil.buildSensorList(), pl.extra);
                    // Channels of the second log that it actually recorded, without the gear channel
                    ArrayList metaChannels = new ArrayList();
                    int size = defaults.size();
                    int index = 0;
                    while (index < size) {
                        Object element = defaults.get(index);
                        index++;
                        Channel channel = (Channel)element;
                        if (pk.contains(channel.channelId) && !kotlin.jvm.internal.Intrinsics.areEqual(channel.channelId, "GEAR")) {
                            metaChannels.add(element);
                        }
                    }
                    DynoHelper logCache = this.compareState.logCache;
                    TraceMapper action = new TraceMapper(this, 1);
                    List definitions = logCache.loadGraphMath();
                    // Math channels can only be built from raw channels
                    ArrayList filtered = new ArrayList();
                    int metaSize = metaChannels.size();
                    int metaIndex = 0;
                    while (metaIndex < metaSize) {
                        Object element = metaChannels.get(metaIndex);
                        metaIndex++;
                        String channelId = ((Channel)element).channelId;
                        if (!w.o.A(channelId, "MATH_", false)) {
                            filtered.add(element);
                        }
                    }
                    // FlashHelpers.computeFormulas gets the stored math definitions, the second
                    // log, its raw recorded channels and a TraceMapper in mode 1. Its values are
                    // cast to HashMap.
                    return (HashMap) FlashHelpers.computeFormulas(definitions, pl, filtered, action).values;
                }
            }
        }
        return e.a0.a;
    }

    /**
     * Does nothing when no second run is set. Otherwise it resets every compare field, passes
     * nulls and a 0.0 offset to the graph, and then detaches the panel.
     */
    public final void clear() {
        if (this.secondRun == null) {
            return;
        }
        this.secondRun = null;
        this.secondFile = null;
        this.offsetCache.clear();
        this.results = e.a0.a;
        LogGraphView graphView = this.compareState.graphView;
        int none = LogGraphView.NONE_INDEX;
        graphView.setCompareData(null, null, 0.0);

        // Removing the panel from its parent lets it be added again for a later compare, since
        // Android refuses to add a view that already has a parent.
        View wanted = this.rootLayout;
        ViewParent parent = wanted.getParent();
        ViewGroup group = null;
        if (parent instanceof ViewGroup) {
            group = (ViewGroup)parent;
        }
        if (group != null) {
            group.removeView(wanted);
        }
    }

    /**
     * A second call replaces the previous second run without calling clear first. offsetCache and
     * results are reset here as well.
     */
    public final void startCompare(LogDefinition primary, LogDefinition compare, File compareFile, Double offsetSeconds, boolean silent) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(primary, "main");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(compare, "p");
        this.secondRun = compare;
        this.secondFile = compareFile;
        this.offsetCache.clear();

        Map mathValues;
        // If the math values fail to compute for any reason, the compare still goes ahead with
        // e.a0.a as results.
        try {
            mathValues = this.computeMathValues(compare);
        } catch (Exception ex) {
            mathValues = e.a0.a;
        }
        this.results = mathValues;

        LogAlignment frame = LogTiming.compare((LogDefinition)primary, compare);
        GraphPage seam = this.compareState;
        LogGraphView seamGraph = seam.graphView;
        TraceMapper dataAt = new TraceMapper(this, 0);
        // An explicit offset wins over the alignment's delta. With offsetSeconds null and
        // frame.delta 2.5, the graph gets 2.5.
        double offset = offsetSeconds != null ? offsetSeconds.doubleValue() : frame.delta;
        seamGraph.setCompareData(compare.times, dataAt, offset);
        seam.restoreLastLog();

        // Silent starts skip only the toast; the graph has already been updated.
        if (silent) {
            return;
        }
        String seamText = frame.describe();
        ArrayList shown = seam.shownChannels;
        // Hint only when no shown channel exists in both logs
        boolean noneFound = true;
        // A shown MATH_ id counts only if results has it, and any other id counts if
        // LogTiming.findMatchingId finds it for both logs. The first hit ends the loop. For
        // example, shown = ["MATH_a"] with no "MATH_a" key in results leaves noneFound true.
        if (shown == null || !shown.isEmpty()) {
            Iterator iterator = shown.iterator();
            while (iterator.hasNext()) {
                Object id = iterator.next();
                String wantedId = (String)id;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wantedId, "id");
                boolean isMath = w.o.A(wantedId, "MATH_", false);
                Object primaryHas;
                if (isMath) {
                    primaryHas = this.results;
                    boolean containsKey = ((Map)primaryHas).containsKey(wantedId);
                    if (!containsKey) continue;
                } else {
                    primaryHas = LogTiming.findMatchingId(wantedId, primary, compare);
                    if (primaryHas == null) continue;
                }
                noneFound = false;
                break;
            }
        }
        if (noneFound) {
            seamText = TextHelper.concat(seamText, ". Turn on a channel both logs have to see the second run.");
        }
        // Duration 1 is Toast.LENGTH_LONG, which leaves time to read the longer text that includes
        // the hint.
        Toast toast = Toast.makeText(this.activity, (CharSequence)seamText, 1);
        toast.show();
    }

    /**
     * Reads the offset back from the graph rather than keeping its own copy, so the readout shows
     * whatever offset the graph holds, whichever code changed it.
     */
    public final void updateOffsetText() {
        List pedalKeys = LogTiming.pedalKeys;
        double offset = this.compareState.graphView.getCompareOffset();
        String text = LogTiming.formatDelta(offset);
        this.offsetView.setText((CharSequence)text);
    }
}
