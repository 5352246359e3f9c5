/*
 * A single OnClickListener that sends each click to one of eight actions chosen by the action
 * index. It casts the untyped target and argument to whatever that action expects. The actions
 * are: share a file; build a comparison sheet from saved sheets; open a gauge settings dialog;
 * toggle a graph channel; open a log file; show a support dialog; reset swap choices and reopen
 * the tune dialog; or select an XDF entry while keeping the scroll position. Indexes 0 to 6 are
 * explicit and any other value takes the last branch. If the index and the object types don't
 * match, a ClassCastException is thrown at click time.
 */
package com.zalrelia.pages;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Dme;
import com.zalrelia.core.Run;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.BaseGaugeView;
import com.zalrelia.ui.GaugeSpec;
import com.zalrelia.ui.GaugeStyle;

import collections.CollectionUtils;
import collections.Collections2;
import app.tasks.ShareHelper;
import app.tasks.StorageManager;
import app.tasks.TextHelper;
import text.StringUtils;

import java.io.File;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/* Click handler whose action is chosen by the index passed to the constructor. */
public final class MultiActionClickListener implements android.view.View.OnClickListener {
    /**
     * Fixed at construction; it decides both the action and how target and argument are cast.
     */
    public final int action;
    /**
     * Meaning depends on action: DynoHelper, MainScreen, GraphPage, ConnectTunePage, Ref.ObjectRef
     * or FileLoader.
     */
    public final Object target;
    /**
     * Meaning depends on action: File, LinkedHashSet of sheet ids, GaugeSlot, String, Dme or
     * SwapsDialog.
     */
    public final Object argument;

    public MultiActionClickListener(Object target, Object argument, int n) {
        this.action = n;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void onClick(android.view.View view) {
        switch (action) {
            case 0: {
                DynoHelper dp = (DynoHelper) target;
                File f = (File) argument;
                // dp.context must really be a MainActivity, or the cast throws.
                ShareHelper.shareFile((com.zalrelia.MainActivity) dp.context, f);
                return;
            }
            case 1: {
                // Builds one comparison sheet out of the selected saved sheets.
                DynoHelper dp2 = (DynoHelper) target;
                // Set of selected sheet ids, used only for contains lookups.
                AbstractCollection ids = (java.util.LinkedHashSet) argument;
                StorageManager sm = StorageManager.INSTANCE;
                // Every saved dyno sheet is reloaded from the storage root on each click, then
                // filtered down to the selected ids.
                Iterable all = CsvLogParser.loadDynoFiles(StorageManager.getRootDir());
                ArrayList pick = new ArrayList();
                for (Object obj : all) {
                    Sheet s = (Sheet) obj;
                    if (ids.contains(s.id)) {
                        pick.add(obj);
                    }
                }
                // SortComparator mode 1 orders by creation time, oldest first, so
                // Collections2.last(sorted) below is the newest sheet.
                List sorted = Collections2.sortedWith(pick, new com.zalrelia.pages.SortComparator(1));
                ArrayList runs = new ArrayList(CollectionUtils.sizeOrDefault(sorted));
                for (Object obj : sorted) {
                    Sheet s = (Sheet) obj;
                    // Only the first run of each selected sheet goes into the comparison.
                    Run r = (Run) Collections2.first(s.runs);
                    // The label is the sheet's creation day, formatted as month abbreviation and
                    // day in the US locale, then a middle dot, then the sheet title; it tells the
                    // runs apart in the combined view.
                    String label = TextHelper.concatThree(
                        new java.text.SimpleDateFormat("MMM d", java.util.Locale.US).format(new java.util.Date(s.created)),
                        " \u00b7 ",
                        s.title
                    );
                    Intrinsics.checkNotNullParameter(label, "label");
                    Intrinsics.checkNotNullParameter(r.points, "points");
                    Intrinsics.checkNotNullParameter(r.warnings, "warnings");
                    // Copies the run with only the label replaced; every measured field is carried
                    // over.
                    Run copy = new Run(
                        label,
                        r.points,
                        r.gear,
                        r.startMs,
                        r.endMs,
                        r.massKg,
                        r.lossPct,
                        r.sae,
                        r.warnings,
                        r.spreadPct,
                        r.runs,
                        r.gearGuessed
                    );
                    runs.add(copy);
                }
                // If no saved sheet matched the ids, nothing is shown.
                if (sorted.isEmpty()) {
                    return;
                }
                int count = runs.size();
                String title = TextHelper.appendInt("Compare ", count);
                // Takes the newest sheet's details up to its first " · "; for example, 3 sheets
                // and details "E36 · 2 runs" give "Comparing 3 saved sheets · E36".
                String subtitle = "Comparing " + count + " saved sheets \u00b7 " + StringUtils.substringBefore(
                    ((Sheet) Collections2.last(sorted)).details,
                    " \u00b7 "
                );
                // The combined sheet gets a fresh file name, the current time, the newest sheet's
                // car title and the "History" label.
                Sheet combined = new Sheet(
                    CsvLogParser.buildDynoFileName(),
                    System.currentTimeMillis(),
                    title,
                    ((Sheet) Collections2.last(sorted)).carTitle,
                    subtitle,
                    "History",
                    runs
                );
                DynoHelper.showVirtualDyno(dp2, combined, false, null, null, null, 28);
                return;
            }
            case 2: {
                // Settings dialog for one dashboard gauge.
                com.zalrelia.pages.MainScreen dash = (com.zalrelia.pages.MainScreen) target;
                com.zalrelia.pages.GaugeSlot slot = (com.zalrelia.pages.GaugeSlot) argument;

                // ch is null when the channel id is unknown, and the title then falls back to the
                // raw channel id.
                Channel ch = dash.createGraphPanel(slot.channelId);
                ViewGroup panel = dash.viewFactory.section(20, 6);

                String chName;
                if (ch != null) {
                    String unit = dash.shownUnit(ch.unit);
                    // A blank unit adds nothing; a non-blank unit is wrapped in parentheses after
                    // the channel title.
                    String unitPart = StringUtils.isBlank(unit) ? "" : TextHelper.appendTwoStrings(" (", unit, ")");
                    String built = TextHelper.concatStrings(ch.title, unitPart);
                    chName = built != null ? built : slot.channelId;
                } else {
                    chName = slot.channelId;
                }

                View title = dash.viewFactory.text(chName, 15f, com.zalrelia.ui.ThemeColors.textPrimary, true);
                panel.addView(title);

                // Empty holder shared by every button handler below; it gets the dialog only after
                // show(), so handlers can reach the dialog only once it is open.
                q.n_2 ref = new q.n_2();

                ViewGroup topRow = dash.viewFactory.row();

                View changeBtn = dash.viewFactory.button(
                    "Channel",
                    com.zalrelia.ui.ThemeColors.accentBlue,
                    new com.zalrelia.pages.DialogDismissTask3(ref, dash, slot, 0)
                );
                changeBtn.setLayoutParams(dash.viewFactory.weighted(1.0f, 6));
                topRow.addView(changeBtn);

                View removeBtn = dash.viewFactory.button(
                    "Remove",
                    com.zalrelia.ui.ThemeColors.alertRed,
                    new com.zalrelia.pages.DialogDismissTask3(dash, ref, slot)
                );
                removeBtn.setLayoutParams(dash.viewFactory.weighted(1.0f, 0));
                topRow.addView(removeBtn);

                panel.addView(topRow);

                android.widget.TextView posLabel = ViewFactory.heading(dash.viewFactory, "Position");
                posLabel.setPadding(0, dash.viewFactory.dp(10), 0, dash.viewFactory.dp(2));
                panel.addView(posLabel);

                ViewGroup row1 = dash.viewFactory.row();
                ViewGroup row2 = dash.viewFactory.row();

                View tlBtn = com.zalrelia.pages.MainScreen.createGaugeLabel(dash, ref, slot, "\u2912 Top", false, new com.zalrelia.pages.ValueFormatter(1));
                row1.addView(tlBtn);

                View trBtn = com.zalrelia.pages.MainScreen.createGaugeLabel(dash, ref, slot, "\u2191 Up", true, new com.zalrelia.pages.ValueFormatter(2));
                row1.addView(trBtn);

                View blBtn = com.zalrelia.pages.MainScreen.createGaugeLabel(dash, ref, slot, "\u2193 Down", false, new com.zalrelia.pages.ValueFormatter(3));
                row2.addView(blBtn);

                View rBtn = com.zalrelia.pages.MainScreen.createGaugeLabel(dash, ref, slot, "\u2913 Bottom", true, new com.zalrelia.pages.SliderSpec(dash, 7));
                row2.addView(rBtn);

                panel.addView(row1);
                panel.addView(row2);

                com.zalrelia.pages.MainScreen dashRef = dash;

                // Finds the slot by identity (==), not equals. If it is not in channels, myIndex
                // stays -1 and the text reads "Gauge 0 of N".
                int myIndex = -1;
                {
                    int i = 0;
                    for (GaugeSlot x : dashRef.channels) {
                        boolean match = x == slot;
                        if (match) {
                            myIndex = i;
                            break;
                        } else {
                            i = i + 1;
                        }
                    }
                }
                int pos = myIndex + 1;
                int total = dashRef.channels.size();

                // For example, the third slot of five gives "Gauge 3 of 5." followed by the layout
                // note.
                String posText = TextHelper.joinTwoIntsThreeStrings(pos, total, "Gauge ", " of ", ". Round dials and plain tiles sit side by side; wide gauges get their own row.");
                View posInfo = ViewFactory.note(dashRef.viewFactory, posText, 12f, com.zalrelia.ui.ThemeColors.textSecondary, 8);
                panel.addView(posInfo);

                android.widget.TextView insideTitle = ViewFactory.heading(dashRef.viewFactory, "Inside this gauge");
                insideTitle.setPadding(0, dashRef.viewFactory.dp(10), 0, dashRef.viewFactory.dp(2));
                panel.addView(insideTitle);

                ViewGroup insideRow = dashRef.viewFactory.row();

                ViewFactory vf = dashRef.viewFactory;

                String addLabel = "+ Add a 2nd reading";
                // The button shows "✓" plus the inner channel's title, or its raw key when that
                // channel or its title is unknown.
                String subKey = slot.sub;
                String finalAddLabel;
                if (subKey != null) {
                    Channel subChannel = dashRef.createGraphPanel(subKey);
                    if (subChannel != null) {
                        String subTitle = subChannel.title;
                        if (subTitle != null) {
                            subKey = subTitle;
                        }
                    }
                    String newTitle = "\u2713 " + subKey;
                    finalAddLabel = newTitle != null ? newTitle : addLabel;
                } else {
                    finalAddLabel = addLabel;
                }

                View addBtn = vf.button(finalAddLabel, com.zalrelia.ui.ThemeColors.accentBlue, new com.zalrelia.pages.DialogDismissTask3(ref, dashRef, slot, 2));
                addBtn.setLayoutParams(vf.weighted(1.0f, 6));
                insideRow.addView(addBtn);

                // The "None" button appears only when a second reading is already set.
                if (slot.sub != null) {
                    View removeInsideBtn = vf.button("None", com.zalrelia.ui.ThemeColors.alertRed, new com.zalrelia.pages.DialogDismissTask3(slot, dashRef, ref));
                    removeInsideBtn.setLayoutParams(vf.weighted(0.45f, 0));
                    insideRow.addView(removeInsideBtn);
                }

                panel.addView(insideRow);

                String insideHint = "Shows a second channel inside this gauge, like pedal % inside the tach. Round dials get a thin inner arc.";
                View insideInfo = ViewFactory.note(vf, insideHint, 12f, com.zalrelia.ui.ThemeColors.textSecondary, 8);
                panel.addView(insideInfo);

                android.widget.TextView chooseTitle = ViewFactory.heading(vf, "Pick a look");
                panel.addView(chooseTitle);

                GaugeSpec spec = dashRef.buildGaugeSpec(slot.channelId);

                // The live value may be missing; convertUnits receives it as it is, and a null
                // result falls through to the preview default.
                Double rawValue = (Double) dashRef.liveValues.get(slot.channelId);
                Double converted = dashRef.convertUnits(slot.channelId, rawValue);

                // Without a live reading the preview sits at 62% of the gauge's range.
                double previewValue;
                if (converted != null) {
                    previewValue = converted.doubleValue();
                } else {
                    // For example, min 0 and max 8000 give a preview value of 4960.
                    previewValue = spec.min + (spec.max - spec.min) * 0.62;
                }

                GaugeStyle[] styles = GaugeStyle.values();
                for (GaugeStyle style : styles) {
                    // Marks the card for the style the slot already uses.
                    boolean isActive = slot.style == style;

                    com.zalrelia.pages.InterceptLayout card = new com.zalrelia.pages.InterceptLayout(dashRef.activity);
                    card.setOrientation(1);
                    card.setPadding(vf.dp(12), vf.dp(10), vf.dp(12), vf.dp(12));

                    android.graphics.drawable.Drawable bg;
                    if (isActive) {
                        int accent = com.zalrelia.ui.ThemeColors.secondaryOrange;
                        // Keeps the accent's RGB and sets alpha to 0x22 (34 of 255), giving a
                        // faint tint inside a 2-pixel-wide accent outline.
                        int innerColor = (accent & 0xFFFFFF) | 0x22000000;
                        bg = vf.outlined(innerColor, 18, accent, 2);
                    } else {
                        bg = ViewFactory.rounded(vf, com.zalrelia.ui.ThemeColors.surfaceAlt, 18, null, 12);
                    }
                    card.setBackground(bg);

                    // Same accent at alpha 0x46 (70 of 255) for the press ripple.
                    int rippleColor = (com.zalrelia.ui.ThemeColors.secondaryOrange & 0xFFFFFF) | 0x46000000;
                    android.content.res.ColorStateList csl = android.content.res.ColorStateList.valueOf(rippleColor);
                    // The ripple mask uses the card's rounded shape, so the ripple stays inside
                    // the corners.
                    android.graphics.drawable.Drawable mask = ViewFactory.rounded(vf, com.zalrelia.ui.ThemeColors.surfaceAlt, 18, null, 12);
                    android.graphics.drawable.RippleDrawable ripple = new android.graphics.drawable.RippleDrawable(csl, null, mask);
                    card.setForeground(ripple);

                    card.setClickable(true);
                    // A card click hands the handler the slot, the chosen style, the dashboard and
                    // the dialog holder.
                    com.zalrelia.pages.DialogClickHandler5 clickListener = new com.zalrelia.pages.DialogClickHandler5(slot, style, dashRef, ref);
                    card.setOnClickListener(clickListener);

                    ViewGroup cardInner = dashRef.viewFactory.row();

                    String styleLabel = style.getLabel();
                    View nameLabel = vf.text(styleLabel, 16.5f, com.zalrelia.ui.ThemeColors.textPrimary, true);
                    cardInner.addView(nameLabel, vf.weighted(1.0f, 0));

                    if (isActive) {
                        String activeLabel = "In use";
                        View activeTag = vf.text(activeLabel, 13f, com.zalrelia.ui.ThemeColors.secondaryOrange, true);
                        cardInner.addView(activeTag);
                    }

                    card.addView(cardInner);

                    String blurb = style.getBlurb();
                    View desc = ViewFactory.note(vf, blurb, 13f, com.zalrelia.ui.ThemeColors.textSecondary, 8);
                    card.addView(desc);

                    MainActivity ctx = dashRef.activity;
                    BaseGaugeView preview = TuneUtil.createGauge(ctx, style, spec);
                    preview.setValue(previewValue);
                    // The preview is a real gauge widget made non-interactive, so the card itself
                    // takes the tap.
                    preview.setClickable(false);
                    preview.setFocusable(false);

                    // Wide styles fill the card width. Others get a fixed 170dp width with wrapped
                    // height (-2 is WRAP_CONTENT), an 8dp top margin and horizontal centring
                    // (gravity 1).
                    LinearLayout.LayoutParams previewParams = style.getWide()
                        ? vf.spaced(8)
                        : new LinearLayout.LayoutParams(vf.dp(170), -2);

                    if (!style.getWide()) {
                        previewParams.topMargin = vf.dp(8);
                        previewParams.gravity = 1;
                    }

                    card.addView(preview, previewParams);

                    LinearLayout.LayoutParams cardParams = dashRef.viewFactory.spaced(10);
                    panel.addView(card, cardParams);
                }

                // The dialog title falls back to "Gauge" when the channel or its title is unknown.
                String sheetTitle = "Gauge";
                if (ch != null) {
                    String t = ch.title;
                    if (t != null) {
                        sheetTitle = t;
                    }
                }

                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(dashRef.activity).setTitle(sheetTitle);
                // The panel is wrapped in a ScrollView because one card per GaugeStyle can exceed
                // the screen height.
                ScrollView scrollView = new ScrollView(dashRef.activity);
                scrollView.addView(panel);
                android.app.AlertDialog dialog = builder.setView(scrollView).setNegativeButton("Close", null).show();
                Intrinsics.checkNotNullExpressionValue(dialog, "show(...)");

                // Fills the shared holder so the buttons and cards created above can dismiss this
                // dialog.
                ref.b = dialog;
                return;
            }
            case 3:
                ((com.zalrelia.pages.GraphPage) target).toggleChannel((String) argument);
                return;
            case 4: {
                com.zalrelia.pages.GraphPage gp = (com.zalrelia.pages.GraphPage) target;
                File f = (File) argument;
                // Throws NullPointerException if no file was given.
                Intrinsics.checkNotNull(f);
                gp.openLogFile(f);
                return;
            }
            case 5:
                ((com.zalrelia.pages.ConnectTunePage) target).showSupportDialog((Dme) argument);
                return;
            case 6: {
                Ref.ObjectRef dlg = (Ref.ObjectRef) target;
                com.zalrelia.pages.SwapsDialog swaps = (com.zalrelia.pages.SwapsDialog) argument;
                // Throws UninitializedPropertyAccessException naming "dlg" if the dialog was never
                // stored in the holder.
                Object shown = dlg.element;
                if (shown == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                ((android.app.AlertDialog) shown).dismiss();
                // Clears the engine, manifold, B30 manifold flag and tune choices before
                // reopening, so the tune dialog starts with nothing selected.
                swaps.engine = null;
                swaps.manifold = null;
                swaps.useB30Manifold = false;
                swaps.tune = null;
                swaps.showTuneDialog(false);
                return;
            }
            default: {
                com.zalrelia.pages.FileLoader fl = (com.zalrelia.pages.FileLoader) target;
                String userInput = (String) argument;

                View box = fl.xdfBox;
                // Throws if the XDF box has not been built yet.
                if (box == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("xdfBox");
                    throw null;
                }

                // Remember the scroll position of the enclosing ScrollView so it can be restored after the redraw.
                ScrollView sv = null;
                // Walks up the parent chain to the nearest ScrollView; sv stays null if none is
                // found.
                for (android.view.ViewParent parent = box.getParent(); parent != null; parent = parent.getParent()) {
                    if (parent instanceof ScrollView) {
                        sv = (ScrollView) parent;
                        break;
                    }
                }

                // The scroll position and selection are saved before render() rebuilds the views;
                // -1 marks that there was no ScrollView.
                fl.savedScrollY = sv == null ? -1 : sv.getScrollY();
                fl.selectedKey = userInput;
                fl.render();

                if (sv != null) {
                    // Posted so the restore runs after the redrawn views are laid out, not before.
                    sv.post(new com.zalrelia.pages.PageTask(sv, fl, 7));
                }
                return;
            }
        }
    }
}
