/*
 * Query callback that rebuilds a channel picker. b receives the search text, clears container and
 * updates the picked count. It keeps the entries whose combined text contains every query term and
 * groups them, adding a header per group followed by one row per channel. Rows read selectedIds to
 * show their picked state, and their click handlers receive the callbacks, the selection list and
 * searchBox captured in the constructor.
 */
package com.zalrelia.ui;

import android.content.res.ColorStateList;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.core.Channel;
import com.zalrelia.core.CloseUtils;
import com.zalrelia.core.AxisMath;
import com.zalrelia.core.ViewFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SearchFilter implements p.l_2 {
    public final LinearLayout container;

    public final TextView countLabel;

    public final ArrayList selectedIds;

    public final List entries;

    public final ClusterScreen screen;

    public final boolean multiSelect;

    public final q.n_2 onEntryTap;

    public final p.l_2 rowFormatter;

    public final q.n_2 onToggle;

    public final EditText searchBox;

    public SearchFilter(LinearLayout container, TextView countLabel, ArrayList selectedIds, List entries, ClusterScreen screen,
                 boolean multiSelect, q.n_2 onEntryTap, p.l_2 rowFormatter, q.n_2 onToggle, EditText searchBox) {
        this.container = container;
        this.countLabel = countLabel;
        this.selectedIds = selectedIds;
        this.entries = entries;
        this.screen = screen;
        this.multiSelect = multiSelect;
        this.onEntryTap = onEntryTap;
        this.rowFormatter = rowFormatter;
        this.onToggle = onToggle;
        this.searchBox = searchBox;
    }

    @Override
    public final Object b(Object p) {
        var screenR = this.screen;
        var ui = screenR.licenseStatus;

        var it = (String) p;

        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "q");
        container.removeAllViews();
        // The count comes only from selectedIds; the limit of six appears in the text but is not
        // checked here.
        countLabel.setText(selectedIds.size() + " of up to 6 picked");

        // Split the lowercased query into whitespace-separated terms
        var terms = w.g_2.e0(it).toString().toLowerCase(Locale.ROOT);
        var regex = Pattern.compile("\\s+");
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(regex, "compile(...)");
        w.g_2.S(0);
        Matcher condition = regex.matcher(terms);
        Iterable values;
        // Splits on runs of whitespace: for "oil  temp" the match at 3–5 yields "oil" and then the
        // tail "temp". With no whitespace, the whole string is the single term.
        if (!condition.find()) {
            values = CloseUtils.listOf(terms.toString());
        } else {
            var index = 0;
            var intervalList = new ArrayList(10);
            do {
                intervalList.add(terms.subSequence(index, condition.start()).toString());
                index = condition.end();
            } while (condition.find());

            intervalList.add(terms.subSequence(index, terms.length()).toString());
            values = intervalList;
        }

        // Empty pieces, such as the single "" term of an empty query, are dropped; with no terms
        // left, the filter loop below keeps every entry.
        var destination = new ArrayList();
        for (Object element : values) {
            if (((String) element).length() > 0) {
                destination.add(element);
            }
        }

        // Keep the entries whose text contains every term
        var terms2 = destination;
        var filtered = new ArrayList();
        Iterator iterator = this.entries.iterator();
        LABEL_ITEM:
        while (iterator.hasNext()) {
            Object name = iterator.next();
            Channel it3 = (Channel) name;
            // The first term missing from an entry jumps to the next entry without adding it.
            for (int index2 = 0; index2 < terms2.size(); index2++) {
                var term = (String) terms2.get(index2);
                // The searched text joins title, the screen's idLabel for the id, group, unit and
                // id with spaces, so a term can match any of them.
                var haystack = b.f_2.r(new StringBuilder().append(it3.title).append(" ").append(screenR.idLabel.b(it3.id))
                        .append(" ").append(it3.group), " ", it3.unit, " ", it3.id).toLowerCase(Locale.ROOT);
                if (!w.g_2.B(haystack, term, false)) {
                    continue LABEL_ITEM;
                }
            }
            filtered.add(name);
        }

        if (filtered.isEmpty()) {
            // Quotes the query as typed, not the lowercased form used for matching.
            var nope = ViewFactory.label(ui, b.f_2.m("Nothing matches \"", it, "\""), 14.0F, ThemeColors.textSecondary, 8);
            nope.setPadding(ui.dp(4), ui.dp(12), 0, 0);
            container.addView(nope);
        }

        // LinkedHashMap keeps the groups in the order their first entry appears in the filtered
        // list.
        var groups = new LinkedHashMap();
        var size = filtered.size();
        var i = 0;
        while (i < size) {
            Object element = filtered.get(i);
            i++;
            var emc = (Channel) element;
            var id = emc.id;
            // Ids in AxisMath.nKeys are gathered under "Engine" whatever their own group.
            var groupKey = AxisMath.nKeys.contains(id) ? "Engine" : emc.group;
            Object list = groups.get(groupKey);
            if (list == null) {
                list = new ArrayList();
                groups.put(groupKey, list);
            }
            ((List) list).add(element);
        }

        for (Map.Entry g : (Set<Map.Entry>) groups.entrySet()) {
            var name = (String) g.getKey();
            var channels = (List) g.getValue();
            var context = screenR.activity;
            var header = ViewFactory.sectionHeader(ui, name);

            header.setPadding(0, ui.dp(12), 0, ui.dp(2));
            container.addView(header);
            for (Channel perSpec : (List<Channel>) channels) {
                var id = perSpec.id;
                var picked = selectedIds.contains(id);
                var row = ui.row();

                row.setPadding(0, ui.dp(2), 0, ui.dp(2));
                // Without multiSelect, a checkbox leads the row and carries the "xy:" content
                // description. With multiSelect, there is no checkbox and the text view gets a
                // description built from "xy:" and the id instead.
                if (!multiSelect) {
                    var cb = new CheckBox(context);

                    cb.setChecked(picked);
                    cb.setContentDescription("xy:" + id);
                    cb.setButtonTintList(ColorStateList.valueOf(picked ? ThemeColors.okGreen : ThemeColors.textSecondary));
                    // The checkbox and the text view get identical listener arguments except the
                    // last, which is 0 here and 1 on the text view.
                    cb.setOnClickListener(new ApplyClickListener(multiSelect, onEntryTap, rowFormatter, perSpec, selectedIds, screenR, onToggle, searchBox, 0));
                    row.addView(cb);
                }

                var mappedBy = (String) ((d.e_2) screenR.channelDetails.b(perSpec)).a;
                var condition3 = new TextView(context);
                var name100 = new SpannableStringBuilder(perSpec.title);

                // Unless w.g_2.M holds for the mapped label, that label is appended after a
                // separator and coloured textSecondary. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so
                // text inserted at either end does not take the colour.
                if (!w.g_2.M(mappedBy)) {
                    var sieve = name100.length();
                    name100.append("  \u00b7  ".concat(mappedBy));
                    name100.setSpan(new ForegroundColorSpan(ThemeColors.textSecondary), sieve, name100.length(), 33);
                }

                condition3.setText(name100);
                condition3.setTextSize(15.0F);
                condition3.setTypeface(picked ? GaugeFonts.titleFont : GaugeFonts.valueFont);
                condition3.setTextColor(ThemeColors.textPrimary);
                // Extra left padding applies when no checkbox sits in front of the text.
                condition3.setPadding(ui.dp(multiSelect ? 4 : 2), ui.dp(9), ui.dp(4), ui.dp(9));
                condition3.setContentDescription(multiSelect ? b.f_2.A("xy:", id) : null);
                condition3.setClickable(true);
                condition3.setOnClickListener(new ApplyClickListener(multiSelect, onEntryTap, rowFormatter, perSpec, selectedIds, screenR, onToggle, searchBox, 1));
                // Width 0 with weight 1 lets the text fill the rest of the row; -2 is WRAP_CONTENT
                // height.
                row.addView(condition3, new LinearLayout.LayoutParams(0, -2, 1.0F));
                container.addView(row);
            }
        }

        // Returns Unit, since the result lives only in the views added to container.
        return kotlin.Unit.INSTANCE;
    }
}
