/*
 * Runs one of the graph page's button or menu actions, chosen by an integer id fixed when the
 * object is built. `invoke` switches on that id. Some branches open dialogs: channels, tools,
 * playback speed, pulls, math channels and sharing. Others act at once on the page's cursor, zoom,
 * marks, pins, stacked mode or undo stack. The channels and tools dialogs build further
 * `PageAction2` instances with other ids for their own buttons, so one class serves both a menu
 * and its entries. Dialogs whose child handlers need the shown dialog get it stored into a holder
 * only after `show()` returns.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.SpannableStringBuilder;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.tasks.ActionRunnable3;
import app.tasks.ClickTask;
import app.tasks.TextHelper;
import app.tasks.UiActionTask;
import app.tasks.ViewUtils;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.MapPoint;
import com.zalrelia.core.PullFinder;
import com.zalrelia.core.PullRecord;
import com.zalrelia.core.Segment;
import com.zalrelia.core.SpeedOption;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ActionRunnable;
import com.zalrelia.ui.ClusterScreen;
import com.zalrelia.ui.GaugeFonts;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.LogGraphView;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds only the target page and the action id. All behaviour is in `invoke`, which reads both
 * fields and keeps no other state between calls.
 */
public final class PageAction2 implements p.a_2 {
   /**
    * Ids 0 to 21 have their own branches. Any other value, negative ones included, reaches the
    * default branch and turns stacked mode on.
    */
   public final int actionId;
   public final GraphPage page;

   /**
    * Nothing runs here. The action happens only when `a()` or `invoke()` is called, so one
    * instance can be handed out as a callback and run later, or more than once.
    */
   public PageAction2(GraphPage page, int actionId) {
      this.actionId = actionId;
      this.page = page;
   }

   /**
    * Forwards to `invoke`, so both entry points run the same action and return the same `Unit`
    * value.
    */
   @Override
   public final Object a() {
      return invoke();
   }

   // Each id is one button or menu action of the graph page.
   @Override
   public final Object invoke() {
      int actionId = this.actionId;
      GraphPage page = this.page;
      // Each branch ends by returning `Unit.INSTANCE`. The only way out without a value is the
      // throw in the pull-source switch of case 15.
      switch(actionId) {
      case 0: {
         Context context = page.activity;
         ViewFactory ui = page.ui;
         // Without a loaded log the channel dialog is not built, and the action does nothing.
         if(page.log != null) {
            ViewGroup column = ui.newColumn(16, 6);
            EditText search = ViewFactory.newEditText(ui, "Search (boost, knock, timing, VANOS…)", null, 6);
            column.addView(search);
            TextView countLabel = ViewFactory.newLabel(ui, "", 13.0F, ThemeColors.textSecondary, 8);
            column.addView(countLabel, ui.marginParams(6));
            ViewGroup buttonRow = ui.newRowLayout();
            LinearLayout channelList = ui.newColumn(0, 0);
            // The holder is created before the three buttons so each button can be given it now.
            // The filter is stored into it further down, once the filter exists.
            q.n_2 filterRef = new q.n_2();
            // The three buttons run ids 8 (reset pins to defaults), 9 (clear pins) and 10 (hide
            // every shown channel) when tapped.
            TextView defaultButton = GraphPage.makeActionButton(page, filterRef, search, "Default pins", ThemeColors.okGreen, new PageAction2(page, 8));
            TextView clearButton = GraphPage.makeActionButton(page, filterRef, search, "Clear pins", ThemeColors.alertRed, new PageAction2(page, 9));
            TextView hideButton = GraphPage.makeActionButton(page, filterRef, search, "Hide all", ThemeColors.textSecondary, new PageAction2(page, 10));
            // Each button is 32dp tall and as wide as its text (-2 is WRAP_CONTENT). Only the
            // first two get a 6dp right margin, so the row has no trailing gap.
            int defaultHeight = ui.dp(32);
            LinearLayout.LayoutParams defaultParams = new LinearLayout.LayoutParams(-2, defaultHeight);
            defaultParams.rightMargin = ui.dp(6);
            buttonRow.addView(defaultButton, defaultParams);
            int clearHeight = ui.dp(32);
            LinearLayout.LayoutParams clearParams = new LinearLayout.LayoutParams(-2, clearHeight);
            clearParams.rightMargin = ui.dp(6);
            buttonRow.addView(clearButton, clearParams);
            int hideHeight = ui.dp(32);
            buttonRow.addView(hideButton, new LinearLayout.LayoutParams(-2, hideHeight));
            HorizontalScrollView buttonScroll = new HorizontalScrollView(context);
            buttonScroll.setHorizontalScrollBarEnabled(false);
            buttonScroll.addView(buttonRow);
            column.addView(buttonScroll, ui.marginParams(4));
            // The filter gets the list container, the count label, both right-hand buttons and the
            // search field, so it can rebuild the rows and label on every query.
            SearchFilterCallback filter = new SearchFilterCallback(channelList, countLabel, page, clearButton, hideButton, filterRef, search);
            // Stored only after the buttons that received `filterRef` were built; this assignment
            // closes that loop.
            filterRef.b = filter;
            // Runs the filter once with an empty query so the list and count are filled before the
            // user types anything.
            filter.b("");
            // Every edit to the search text runs the filter again.
            search.addTextChangedListener(new TextWatcherAdapter(0, filter));
            // The list height is 55% of the screen height, clamped to 200–480dp. Example: at 2.0
            // density a 1920px screen gives 1056px, which exceeds 480dp = 960px, so the list is
            // 960px.
            int listHeight = RangesKt.coerceIn((int)(context.getResources().getDisplayMetrics().heightPixels * 0.55F), ui.dp(200), ui.dp(480));
            ScrollView listScroll = new ScrollView(context);
            listScroll.addView(channelList);
            // -1 is MATCH_PARENT width. The weight of 1 lets the scroll area take the space left
            // in the column.
            column.addView(listScroll, new LinearLayout.LayoutParams(-1, listHeight, 1.0F));
            new AlertDialog.Builder(context).setTitle("Channels").setView(column).setPositiveButton("Done", null).show();
         }

         return Unit.INSTANCE;
      }
      case 1: {
         MainActivity activity = page.activity;
         ViewFactory ui = page.ui;
         // The tools menu is only offered once a log is loaded.
         if(page.log != null) {
            ViewGroup column = ui.newColumn(20, 6);
            // Filled with the shown dialog only after `show()`, so the entry handlers built below
            // with `dialogRef` find it there when they later run.
            q.n_2 dialogRef = new q.n_2();
            // Seven entries, each backed by another action id: compare 11, plot vs RPM 12, math
            // channels 13, pulls 15, virtual dyno 16, dyno history 17, share 18.
            ArrayList<MenuItem> entries = new ArrayList<>();
            entries.add(new MenuItem("Compare with another log", "Overlay a second run on top of this one", ThemeColors.primaryOrange, new PageAction2(page, 11)));
            entries.add(new MenuItem("Plot vs RPM", "See boost, timing, AFR… against RPM instead of time", ThemeColors.accentBlue, new PageAction2(page, 12)));
            entries.add(new MenuItem("Math channels", "Make your own channel from a formula", ThemeColors.cautionAmber, new PageAction2(page, 13)));
            entries.add(new MenuItem("Find pulls", "Jump to each full-throttle run", ThemeColors.secondaryOrange, new PageAction2(page, 15)));
            entries.add(new MenuItem("🏁 Virtual dyno", "Horsepower and torque from a full-throttle pull, as a dyno sheet", ThemeColors.secondaryOrange, new PageAction2(page, 16)));
            entries.add(new MenuItem("📂 Dyno history", "Dyno sheets you saved", ThemeColors.accentBlue, new PageAction2(page, 17)));
            entries.add(new MenuItem("Share", "Send this log to your tuner or a friend", ThemeColors.accentBlue, new PageAction2(page, 18)));
            int size = entries.size();
            int index = 0;

            while(index < size) {
               MenuItem entry = entries.get(index);
               index++;
               String name = entry.name;
               String title = entry.title;
               column.addView(ui.makeMenuItem(name, entry.id, new AdaptationFlags(dialogRef, entry, 14)));
               // The grey subtitle line is added under an entry only when its text is not blank.
               if(!StringsKt.isBlank(title)) {
                  TextView label = ViewFactory.newLabel(ui, title, 12.5F, ThemeColors.textSecondary, 8);
                  label.setPadding(ui.dp(4), ui.dp(2), 0, ui.dp(6));
                  column.addView(label);
               }
            }

            AlertDialog.Builder builder = TextHelper.titledAlertBuilder(activity, "Tools");
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(column);
            AlertDialog dialog = builder.setView(scroll).setNegativeButton("Close", null).show();
            dialogRef.b = dialog;
         }

         return Unit.INSTANCE;
      }
      case 2: {
         LogGraphView graph = page.graphView;
         int noneIndex = LogGraphView.NONE_INDEX;
         // The cursor goes to time 0. The view range is reset to the full span only while zoomed
         // in, so an unzoomed view is left untouched.
         graph.moveCursor(0.0D, false);
         if(graph.getZoomedIn()) {
            graph.setViewRange(0.0D, graph.getSpan());
         }

         return Unit.INSTANCE;
      }
      case 3: {
         ViewFactory ui = page.ui;
         ViewGroup column = ui.newColumn(20, 8);
         q.ObjectRef dialogRef = new q.ObjectRef();
         // Speed steps are laid out three per row. Example: seven steps give rows of 3, 3 and 1.
         List rows = CollectionsKt.chunked(page.zoomSteps, 3);
         int rowCount = rows.size();
         int rowIndex = 0;

         while(rowIndex < rowCount) {
            Object row = rows.get(rowIndex);
            rowIndex++;
            ViewGroup rowLayout = ui.newRowLayout();

            for(Number step : (Iterable<Number>)row) {
               double speed = step.doubleValue();
               // A step shows as selected only when it equals the current playback speed exactly,
               // as a double comparison.
               rowLayout.addView(page.ui.addChoice(GraphPage.formatMultiplier(speed), speed == page.playbackSpeed, ThemeColors.okGreen, 1.0F, new SpeedOption(page, speed, dialogRef)));
            }

            column.addView(rowLayout, ui.marginParams(6));
         }

         TextView hint = ViewFactory.newLabel(ui, "1× = the real speed it was logged at.", 12.5F, ThemeColors.textSecondary, 8);
         hint.setPadding(0, ui.dp(10), 0, 0);
         column.addView(hint);
         MainActivity activity = page.activity;
         AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Playback speed").setView(column).setNegativeButton("Close", null).show();
         // Set after `show()`. Each `SpeedOption` got `dialogRef` while the rows were built,
         // before the dialog existed.
         dialogRef.element = dialog;
         return Unit.INSTANCE;
      }
      case 4: {
         LogGraphView graph = page.graphView;
         // The upper bound is at least 1.0, so a log whose duration is 0 or below still gets the
         // range 0 to 1 instead of an empty one.
         graph.animateTo(0.0D, Math.max(graph.getDuration(), 1.0D));
         return Unit.INSTANCE;
      }
      case 5: {
         LogGraphView graph = page.graphView;
         LogDefinition log = page.log;
         // Marks toggle only when a log is loaded.
         if(log != null) {
            // The mark is placed at the logged timestamp of the frame under the cursor.
            // `getOrNull` yields null when the index falls outside `log.times` (for example -1),
            // and then the raw cursor value is used instead.
            Long frameTime = (Long)kotlin.collections.ArraysKt.getOrNull(log.times, graph.indexAtTime(graph.getCursor()));
            double markTime;
            if(frameTime != null) {
               markTime = (double)frameTime.longValue();
            } else {
               markTime = graph.getCursor();
            }

            // Index of a mark within one unit of the cursor, or -1 if there is none.
            ArrayList marks = page.marks;
            // Linear scan. `found` counts the entries passed and is replaced by -1 when the end is
            // reached without a match.
            int size = marks.size();
            int found = 0;
            int index = 0;

            while(true) {
               if(index >= size) {
                  found = -1;
                  break;
               }

               Object mark = marks.get(index);
               index++;
               // A mark within less than 1.0 of the target counts as the same mark. Example: a
               // mark at 1000.0 matches 1000.6 and is removed, but 1001.0 adds a new mark.
               if(Math.abs(((Number)mark).doubleValue() - markTime) < 1.0D) {
                  break;
               }

               found++;
            }

            // The first match is removed and acknowledged with a short toast. With no match the
            // time is appended, with no toast.
            if(found >= 0) {
               page.marks.remove(found);
               Toast.makeText(page.activity, "Mark removed", 0).show();
            } else {
               page.marks.add(markTime);
            }

            // Marks are saved after either change, so removals and additions both persist.
            page.saveMarks();
         }

         return Unit.INSTANCE;
      }
      case 6:
         page.jumpToMark(-1);
         return Unit.INSTANCE;
      case 7:
         // Opens the log picker. The chosen log is handled by `ModelCallback` with id 1.
         MainActivity.showLogPicker(page.activity, "Graph a log", null, new ModelCallback(page, 1), 14);
         return Unit.INSTANCE;
      case 8:
         // The pins are replaced, not merged: the list is emptied before the defaults are added,
         // so stray pins do not survive.
         page.pinnedChannels.clear();
         page.pinnedChannels.addAll(page.defaultChannels());
         // Each pin change saves the channel prefs before refreshing the pinned display.
         page.saveChannelPrefs();
         page.refreshPinned();
         return Unit.INSTANCE;
      case 9:
         page.pinnedChannels.clear();
         page.saveChannelPrefs();
         page.refreshPinned();
         return Unit.INSTANCE;
      case 10:
         // Hides every channel but leaves the pins alone. It then redraws the traces, the pinned
         // area and the channel rows, since all three depend on the shown set.
         page.shownChannels.clear();
         page.saveChannelPrefs();
         page.refreshTraces();
         page.refreshPinned();
         page.refreshChannelRows();
         return Unit.INSTANCE;
      case 11: {
         ChartState compare = page.compareController;
         // The picker opens only when the compare controller's own state already holds a log.
         // Otherwise the action does nothing.
         if(compare.compareState.log != null) {
            MainActivity.showLogPicker(compare.activity, "Compare with another log", null, new TraceMapper(compare, 2), 14);
         }

         return Unit.INSTANCE;
      }
      case 12: {
         LogDefinition log = page.log;
         if(log != null) {
            MainActivity activity = page.activity;
            Object available = page.channelSource;
            // `toList` hands the screen a separate list, so later changes to `shownChannels` do
            // not alter what it received.
            List shown = CollectionsKt.toList(page.shownChannels);
            ModelCallback callback4 = new ModelCallback(page, 4);
            ModelCallback callback5 = new ModelCallback(page, 5);
            ModelCallback callback6 = new ModelCallback(page, 6);
            ModelCallback callback7 = new ModelCallback(page, 7);
            // The four callbacks are `ModelCallback` ids 4 to 7 on this page. Their order in the
            // constructor decides which event each one handles.
            ClusterScreen screen = new ClusterScreen(activity, log, (List)available, shown, callback4, callback5, callback6, callback7);
            // Set as the current screen before its dialog is shown.
            ClusterScreen.current = screen;
            screen.dialog.show();
            // When nothing is pending and there are channels to plot, the first draw is posted to
            // the root view's queue, so it runs after the dialog's layout pass instead of now.
            if(screen.pending.isEmpty() && !screen.channels.isEmpty()) {
               screen.rootView.post(new ActionRunnable(1, screen));
            }
         }

         return Unit.INSTANCE;
      }
      case 13: {
         LogDefinition log = page.log;
         if(log != null) {
            DynoHelper helper = page.logCache;
            Object available = page.channelSource;
            ModelCallback onChanged = new ModelCallback(page, 3);
            StageProgressListener listener = new StageProgressListener(page, log, 1);
            // The dialog is built from the helper's own context cast to `MainActivity`, not from
            // the page's activity field.
            MainActivity activity = (MainActivity)helper.context;
            ArrayList channels = new ArrayList<>();
            Iterator iterator = ((Iterable)available).iterator();

            // Existing math channels are not offered as inputs.
            while(iterator.hasNext()) {
               Object item = iterator.next();
               String id = ((Channel)item).channelId;
               // The prefix check is case-sensitive, so only ids starting exactly with "MATH_" are
               // left out.
               if(!StringsKt.startsWith(id, "MATH_", false)) {
                  channels.add(item);
               }
            }

            ViewGroup column = activity.getUi().newColumn(20, 6);
            column.addView(ViewFactory.newLabel(activity.getUi(), "Your own channels, worked out from the log with a formula. They're saved, so every log that has the channels gets them.", 13.5F, ThemeColors.textSecondary, 8));
            LinearLayout rows = activity.getUi().newColumn(0, 0);
            column.addView(rows, activity.getUi().marginParams(6));
            // The rebuild task is stored in the holder that the refresh listener also holds, so a
            // later refresh can reach the rebuild that was created after it.
            q.n_2 rebuildRef = new q.n_2();
            StageProgressListener refresh = new StageProgressListener(listener, rebuildRef, 0);
            ClickTask rebuild = new ClickTask(rows, helper, log, channels, onChanged, refresh, 3);
            rebuildRef.b = rebuild;
            // Runs once now to fill the rows with the current math channels before the dialog
            // opens.
            rebuild.run();
            TextFitLinearLayout buttons = activity.getUi().newRowLayout();
            buttons.setMinimumHeight(activity.getUi().dp(48));
            GrowButton newButton = activity.getUi().growButton("+ New", ThemeColors.okGreen, 48, new UiActionTask(helper, log, channels, onChanged, refresh, 3, false));
            int newHeight = activity.getUi().dp(48);
            // Width 0 with weight 1 on both buttons splits the row evenly. Only the first has an
            // 8dp right margin as the gap between them.
            LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(0, newHeight, 1.0F);
            newParams.rightMargin = activity.getUi().dp(8);
            buttons.addView(newButton, newParams);
            GrowButton presetButton = activity.getUi().makeMenuItem("+ Preset", ThemeColors.accentBlue, new ActionRunnable3(helper, log, channels, refresh));
            int presetHeight = activity.getUi().dp(48);
            buttons.addView(presetButton, new LinearLayout.LayoutParams(0, presetHeight, 1.0F));
            int rowHeight = activity.getUi().dp(48);
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, rowHeight);
            rowParams.topMargin = activity.getUi().dp(16);
            rowParams.bottomMargin = activity.getUi().dp(4);
            column.addView(buttons, rowParams);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Math channels");
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(column);
            builder.setView(scroll).setNegativeButton("Close", null).show();
         }

         return Unit.INSTANCE;
      }
      case 14:
         page.jumpToMark(1);
         return Unit.INSTANCE;
      case 15: {
         MainActivity activity = page.activity;
         ModelCallback onPick = new ModelCallback(page, 9);
         // `MapPoint` is given the page and the pick callback. Its activity and `ui` are then used
         // for all the views of this dialog.
         MapPoint pulls = new MapPoint(activity, page, onPick);
         MainActivity pullsActivity = (MainActivity)pulls.activity;
         ViewFactory ui = (ViewFactory)pulls.ui;
         LogDefinition log = page.log;
         if(log != null) {
            // Pulls are found from the log's timestamps and frames. The result is a list of
            // `PullRecord`s, one card each.
            List found = TuneUtil.findPulls(log.times, log.frames);
            ViewGroup column = ui.newColumn(20, 6);
            q.n_2 dialogRef = new q.n_2();
            // An empty result still opens a "Pulls" dialog, explaining what counts as a pull
            // instead of showing cards.
            if(found.isEmpty()) {
               TextView title = ui.newTitle("No full-throttle runs in this log", 16.0F, ThemeColors.textPrimary, true);
               title.setPadding(0, ui.dp(8), 0, ui.dp(2));
               column.addView(title);
               column.addView(ViewFactory.newLabel(ui, "A pull is the pedal held down (78 % or more) for at least a second while the revs climb. Log one and it'll show up here.", 13.5F, ThemeColors.textSecondary, 8));
               new AlertDialog.Builder(activity).setTitle("Pulls").setView(column).setNegativeButton("Close", null).show();
            } else {
               int count = found.size();
               // The plural follows the count. Example: 1 gives "1 full-throttle run", 3 gives "3
               // full-throttle runs".
               column.addView(ViewFactory.newLabel(ui, count + " full-throttle run" + (count == 1 ? "" : "s") + " · tap one to zoom to it", 13.5F, ThemeColors.textSecondary, 8));
               // Only the first pull's source picks the note. A pedal source adds no note, and an
               // unhandled value throws.
               PullFinder.Source source = ((PullRecord)CollectionsKt.first(found)).source;
               switch(source) {
               case THROTTLE:
                  column.addView(ViewFactory.newLabel(ui, "This log has no pedal channel, so these were found from the throttle.", 12.5F, ThemeColors.textSecondary, 8));
                  break;
               case RPM:
                  column.addView(ViewFactory.newLabel(ui, "This log has no pedal or throttle channel, so these were found from the revs climbing fast. Later gears may be missed.", 12.5F, ThemeColors.textSecondary, 8));
                  break;
               case PEDAL:
                  break;
               default:
                  throw new NoWhenBranchMatchedException();
               }

               // The colour legend is shown only when at least one pull is not OK.
               legend: {
                  if(!found.isEmpty()) {
                     Iterator levelIterator = found.iterator();

                     // Steps past pulls rated OK. Running out of pulls exits the labelled block
                     // without the legend. Stopping on the first pull that is not OK falls through
                     // to add it.
                     do {
                        if(!levelIterator.hasNext()) {
                           break legend;
                        }
                     } while(TuneUtil.worstPullLevel((PullRecord)levelIterator.next()) == PullFinder.Level.OK);

                     column.addView(ViewFactory.newLabel(ui, "Amber / red = worth a look: lean on boost, knock retard or hot intake air.", 12.5F, ThemeColors.textSecondary, 8));
                  }
               }

               Iterator pullIterator = found.iterator();
               int number = 0;

               while(pullIterator.hasNext()) {
                  // Numbering starts at 1. The number is used in the heading and in the "pull:N"
                  // content description.
                  number++;
                  PullRecord pull = (PullRecord)pullIterator.next();
                  ActionRunnable3 onClick = new ActionRunnable3(dialogRef, pulls, pull, 13);
                  PullFinder.Level level = TuneUtil.worstPullLevel(pull);
                  Double afrMax = pull.afrMax;
                  Double knockMax = pull.knockMax;
                  Double iatMax = pull.iatMax;
                  Double timingMin = pull.timingMin;
                  ArrayList segments = pull.segments;
                  Double rpmTo = pull.rpmTo;
                  Double timingMax = pull.timingMax;
                  Integer levelColor = MapPoint.levelColor(level);
                  LinearLayout card = ui.newColumn(0, 0);
                  card.setPadding(ui.dp(14), ui.dp(10), ui.dp(14), ui.dp(10));
                  // The ripple reuses the OK green's RGB with alpha 0x32, keeping only the low 24
                  // bits of the colour.
                  ColorStateList rippleColor = ColorStateList.valueOf(ThemeColors.okGreen & 0xffffff | 0x32000000);
                  // A pull with a level colour gets a 2dp border in that colour at alpha 0xaa.
                  // Without one, the border is 1dp and its colour is null.
                  GradientDrawable background = ui.roundedBackground(ThemeColors.surfaceAlt, 14, levelColor != null ? Integer.valueOf(0xffffff & levelColor.intValue() | 0xaa000000) : null, levelColor != null ? 2 : 1);
                  card.setBackground(new RippleDrawable(rippleColor, background, null));
                  card.setClickable(true);
                  // Tapping the card runs the `ActionRunnable3` built with this pull and
                  // `dialogRef`.
                  card.setOnClickListener(new ViewClickHandler(2, onClick));
                  card.setContentDescription("pull:" + number);
                  String headingText = TextHelper.appendInt("Pull ", number);
                  SpannableStringBuilder heading = new SpannableStringBuilder(headingText);
                  heading.setSpan(ViewUtils.createTypefaceSpan(GaugeFonts.titleFont), 0, heading.length(), 33);
                  int noneIndex = LogGraphView.NONE_INDEX;
                  heading.append("  ·  " + TuneUtil.formatTime(pull.startMs, true) + "–" + TuneUtil.formatTime(pull.endMs, true));
                  Double rpmFrom = pull.rpmFrom;
                  // The RPM range is shown only when both ends are known. It is rounded and
                  // grouped in US format, e.g. 3512.4 to 6498.7 becomes "3,512→6,499 rpm".
                  if(rpmFrom != null && rpmTo != null) {
                     Locale locale = Locale.US;
                     heading.append(TextHelper.appendFourStrings("  ·  ", String.format(locale, "%,d", Long.valueOf(Math.round(rpmFrom.doubleValue()))), "→", String.format(locale, "%,d", Long.valueOf(Math.round(rpmTo.doubleValue()))), " rpm"));
                  }

                  SpannableStringBuilder summary = heading.append("  ·  ");
                  // The list starts empty with capacity set from `segments`. It is replaced by
                  // null as soon as a segment lacks a gear.
                  ArrayList gears = new ArrayList<>(e.s.v0(segments));
                  int segmentCount = segments.size();
                  int segmentIndex = 0;

                  // The gear list is dropped when any segment has no gear.
                  while(segmentIndex < segmentCount) {
                     Object segment = segments.get(segmentIndex);
                     segmentIndex++;
                     Integer gear = ((Segment)segment).gear;
                     if(gear == null) {
                        gears = null;
                        break;
                     }

                     gears.add(gear);
                  }

                  String gearText;
                  // Equal first and last gears give one gear, e.g. [3, 3] gives "gear 3".
                  // Otherwise the ends are shown, e.g. [2, 3, 4] gives "gears 2–4". With a missing
                  // gear or no segments the segment count is used instead, e.g. 2 gives "2 gears".
                  if(gears != null && !gears.isEmpty()) {
                     if(((Number)CollectionsKt.first(gears)).intValue() == ((Number)CollectionsKt.last(gears)).intValue()) {
                        gearText = "gear " + CollectionsKt.first(gears);
                     } else {
                        Object firstGear = CollectionsKt.first(gears);
                        Object lastGear = CollectionsKt.last(gears);
                        gearText = "gears " + firstGear + "–" + lastGear;
                     }
                  } else {
                     int total = segments.size();
                     gearText = total + " gear" + (total == 1 ? "" : "s");
                  }

                  summary.append(gearText);
                  TextView headingView = new TextView(activity);
                  headingView.setText(heading);
                  headingView.setTextSize(14.5F);
                  headingView.setTypeface(GaugeFonts.labelFont);
                  headingView.setTextColor(ThemeColors.textPrimary);
                  card.addView(headingView);
                  SpannableStringBuilder stats = new SpannableStringBuilder();
                  Number peakBoost = pull.peakBoost;
                  if(peakBoost != null) {
                     double boost = peakBoost.doubleValue();
                     // Boost is shown only when the log has a "BOOST" channel. Its unit, decimal
                     // count and value conversion come from what `onPick` returns for that
                     // channel.
                     Channel boostChannel = page.findChannel("BOOST");
                     if(boostChannel != null) {
                        d.e_2 display = (d.e_2)onPick.invoke(boostChannel);
                        String unit = (String)display.a;
                        int decimals = ((Number)display.b).intValue();
                        MapPoint.appendSegment(stats, TextHelper.appendThreeStrings("Boost ", MapPoint.formatDecimal(((Number)((Function1)display.c).invoke(boost)).doubleValue(), decimals), " ", unit), null);
                     }
                  }

                  Double afrMin = pull.afrMin;
                  if(afrMin != null && afrMax != null) {
                     // The AFR range is coloured by its maximum: above 13.0 is BAD, above 12.5 is
                     // WATCH, otherwise OK. Example: a max of 12.8 gives WATCH.
                     MapPoint.appendSegment(stats, TextHelper.appendThreeStrings("AFR ", MapPoint.formatDecimal(afrMin, 1), "–", MapPoint.formatDecimal(afrMax, 1)), MapPoint.levelColor(afrMax.doubleValue() > 13.0D ? PullFinder.Level.BAD : afrMax.doubleValue() > 12.5D ? PullFinder.Level.WATCH : PullFinder.Level.OK));
                  }

                  if(knockMax != null) {
                     // Peak knock retard is coloured above 3.0 as BAD and above 1.5 as WATCH.
                     MapPoint.appendSegment(stats, TextHelper.appendTwoStrings("Knock ", MapPoint.formatDecimal(knockMax.doubleValue(), 1), "°"), MapPoint.levelColor(knockMax.doubleValue() > 3.0D ? PullFinder.Level.BAD : knockMax.doubleValue() > 1.5D ? PullFinder.Level.WATCH : PullFinder.Level.OK));
                  }

                  if(timingMin != null && timingMax != null) {
                     // When the min and max give the same text at one decimal, a single value is
                     // shown. Example: 12.04 and 12.01 both give "12.0", so it reads "Timing
                     // 12.0°".
                     MapPoint.appendSegment(stats, MapPoint.formatDecimal(timingMin.doubleValue(), 1).equals(MapPoint.formatDecimal(timingMax.doubleValue(), 1)) ? TextHelper.appendTwoStrings("Timing ", MapPoint.formatDecimal(timingMax.doubleValue(), 1), "°") : TextHelper.appendFourStrings("Timing ", MapPoint.formatDecimal(timingMin.doubleValue(), 1), "–", MapPoint.formatDecimal(timingMax.doubleValue(), 1), "°"), null);
                  }

                  if(iatMax != null) {
                     double iat = iatMax.doubleValue();
                     // The intake temperature channel is looked up as "TIA" first, then "S_P11".
                     // When either exists its own unit and conversion are used.
                     Channel iatChannel = page.findChannel("TIA");
                     if(iatChannel == null) {
                        iatChannel = page.findChannel("S_P11");
                     }

                     String iatText;
                     if(iatChannel != null) {
                        d.e_2 display = (d.e_2)onPick.invoke(iatChannel);
                        String unit = (String)display.a;
                        int decimals = ((Number)display.b).intValue();
                        iatText = TextHelper.appendThreeStrings("IAT ", MapPoint.formatDecimal(((Number)((Function1)display.c).invoke(iat)).doubleValue(), decimals), " ", unit);
                     } else {
                        String value;
                        String suffix;
                        // With no matching channel the value is taken as °C. The imperial setting
                        // defaults to true and converts to °F, e.g. 60 gives 140 °F.
                        if(pullsActivity.getPrefs().getBoolean("imperial", true)) {
                           value = MapPoint.formatDecimal(iat * 9 / 5 + 32, 0);
                           suffix = " °F";
                        } else {
                           value = MapPoint.formatDecimal(iat, 0);
                           suffix = " °C";
                        }

                        iatText = TextHelper.appendTwoStrings("IAT ", value, suffix);
                     }

                     // The colour uses the raw value before any unit conversion: above 71 is BAD,
                     // above 60 is WATCH.
                     MapPoint.appendSegment(stats, iatText, MapPoint.levelColor(iatMax.doubleValue() > 71.0D ? PullFinder.Level.BAD : iatMax.doubleValue() > 60.0D ? PullFinder.Level.WATCH : PullFinder.Level.OK));
                  }

                  Number speedMax = pull.speedMax;
                  if(speedMax != null) {
                     double speed = speedMax.doubleValue();
                     String value;
                     String suffix;
                     if(pullsActivity.getPrefs().getBoolean("imperial", true)) {
                        // Speed is taken as km/h. Imperial display multiplies by 0.621371, e.g.
                        // 100 shows as 62 mph.
                        value = MapPoint.formatDecimal(speed * 0.621371D, 0);
                        suffix = " mph";
                     } else {
                        value = MapPoint.formatDecimal(speed, 0);
                        suffix = " km/h";
                     }

                     MapPoint.appendSegment(stats, value.concat(suffix), null);
                  }

                  // The stats line is added only when at least one segment above was appended.
                  if(stats.length() > 0) {
                     TextView statsView = new TextView(activity);
                     statsView.setText(stats);
                     statsView.setTextSize(13.0F);
                     statsView.setTypeface(GaugeFonts.labelFont);
                     statsView.setTextColor(ThemeColors.textSecondary);
                     statsView.setPadding(0, ui.dp(3), 0, 0);
                     card.addView(statsView);
                  }

                  ArrayList<String> warnings = new ArrayList<>();
                  // The warnings reuse the AFR, knock and IAT thresholds used for the colours
                  // above, so a coloured stat and its warning text agree.
                  PullFinder.Level afrLevel = TuneUtil.toPullLevel(afrMax, 12.5D, 13.0D);
                  PullFinder.Level ok = PullFinder.Level.OK;
                  if(afrLevel != ok) {
                     warnings.add("lean on boost");
                  }

                  if(TuneUtil.toPullLevel(knockMax, 1.5D, 3.0D) != ok) {
                     warnings.add("knock retard");
                  }

                  if(TuneUtil.toPullLevel(iatMax, 60.0D, 71.0D) != ok) {
                     warnings.add("hot intake air");
                  }

                  // The warning line also needs a level colour for the pull, so it is skipped when
                  // `levelColor` is null even if warnings exist.
                  if(!warnings.isEmpty() && levelColor != null) {
                     TextView warningView = new TextView(activity);
                     warningView.setText("⚠ Check: " + e.q_2.K0(warnings, ", ", null, null, null, 62));
                     warningView.setTextSize(12.5F);
                     warningView.setTypeface(GaugeFonts.titleFont);
                     int color;
                     if(ThemeColors.darkMode) {
                        // Lighten the level colour so it stays readable on a dark background.
                        int base = levelColor;
                        // Each channel is raised by 28 and capped at 255. Example: (220, 60, 40)
                        // becomes (248, 88, 68), and 240 becomes 255, not 268.
                        color = Color.rgb(Math.min(255, Color.red(base) + 28), Math.min(255, Color.green(base) + 28), Math.min(255, Color.blue(base) + 28));
                     } else {
                        color = levelColor;
                     }

                     warningView.setTextColor(color);
                     warningView.setPadding(0, ui.dp(3), 0, 0);
                     card.addView(warningView);
                  }

                  column.addView(card, ui.marginParams(8));
               }

               AlertDialog.Builder builder = TextHelper.titledAlertBuilder(activity, "Pulls");
               ScrollView scroll = new ScrollView(activity);
               scroll.addView(column);
               AlertDialog dialog = builder.setView(scroll).setNegativeButton("Close", null).show();
               // Stored after `show()`, so each card's click handler, built earlier with
               // `dialogRef`, can reach the dialog.
               dialogRef.b = dialog;
            }
         }

         return Unit.INSTANCE;
      }
      case 16: {
         LogDefinition log = page.log;
         if(log != null) {
            MainActivity activity = page.activity;
            // A fresh helper is made on every tap. The launcher given to `startDynoSetup` carries
            // the log, the helper and the log file.
            DynoHelper dyno = new DynoHelper(activity, 4);
            File file = page.logFile;
            dyno.startDynoSetup(new DynoLauncher(log, dyno, file, 0));
         }

         return Unit.INSTANCE;
      }
      case 17: {
         MainActivity activity = page.activity;
         new DynoHelper(activity, 4).showDynoHistory();
         return Unit.INSTANCE;
      }
      case 18: {
         MainActivity activity = page.activity;
         File file = page.logFile;
         // The sharer gets `ModelCallback` id 8. The option dialog below opens only when a log is
         // loaded.
         FileSharer sharer = new FileSharer(activity, page, file, new ModelCallback(page, 8));
         if(page.log != null) {
            LinearLayout options = sharer.ui.newColumn(20, 6);
            q.n_2 dialogRef = new q.n_2();
            boolean hasFile = false;
            // The raw-file option is enabled only when the log has a file and it is a regular file
            // on disk. The picture and viewer options are always enabled.
            if(file != null && file.isFile()) {
               hasFile = true;
            }

            FileSharer.addOptionRow(sharer, options, dialogRef, "Picture of the graph", "A picture of what's on the graph now, with the min / max / avg table. Easy to text or post.", ThemeColors.okGreen, true, new ExportTask(sharer, 0));
            FileSharer.addOptionRow(sharer, options, dialogRef, "Interactive viewer (opens in any browser)", "One file with the whole log inside. They can zoom, pick channels and read every value. No app needed.", ThemeColors.accentBlue, true, new ExportTask(sharer, 1));
            String fileDetail;
            if(hasFile) {
               fileDetail = TextHelper.concatStrings(file.getName(), ", for TunerPro, VaneWorks or any log viewer.");
            } else {
               fileDetail = "This log isn't saved as a file, so there's nothing to send.";
            }

            FileSharer.addOptionRow(sharer, options, dialogRef, "The log file itself", fileDetail, ThemeColors.cautionAmber, hasFile, new ExportTask(sharer, 2));
            AlertDialog.Builder builder = TextHelper.titledAlertBuilder(activity, "Share this log");
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(options);
            AlertDialog dialog = builder.setView(scroll).setNegativeButton("Close", null).show();
            // Set after `show()`, so the three option rows, given `dialogRef` when built, find the
            // dialog there.
            dialogRef.b = dialog;
         }

         return Unit.INSTANCE;
      }
      case 19:
         page.clearMarks();
         return Unit.INSTANCE;
      case 20: {
         LogGraphView graph = page.graphView;
         MainActivity activity = page.activity;
         ArrayList pinned = page.pinnedChannels;
         ArrayList shown = page.shownChannels;
         ArrayList undoStack = page.undoStack;
         // Pops the newest entry, or null when the stack is empty. An empty stack only shows
         // "Nothing to undo".
         StateChange entry = (StateChange)(!undoStack.isEmpty() ? undoStack.remove(CollectionsKt.getLastIndex(undoStack)) : null);
         if(entry == null) {
            Toast.makeText(activity, "Nothing to undo", 0).show();
         } else {
            UndoState state = entry.before;
            // Held true for the whole restore and reset in `finally`, so it is cleared even if one
            // of the steps throws.
            page.historyPaused = true;

            try {
               // Playback is stopped before the channel sets are swapped.
               if(page.playing) {
                  page.togglePlayback();
               }

               shown.clear();
               Iterable names = state.shownNames;
               ArrayList available = new ArrayList<>();

               // Channels missing from this log are skipped.
               for(Object name : names) {
                  // Saved shown names whose channel is not in the current log are dropped. Pinned
                  // names below are restored as saved, without this check.
                  if(page.findChannel((String)name) != null) {
                     available.add(name);
                  }
               }

               shown.addAll(available);
               pinned.clear();
               pinned.addAll(state.pinnedNames);
               page.saveChannelPrefs();
               List savedMarks = state.marks;
               // Marks get a new list built from the saved ones, not the saved list itself.
               page.marks = new ArrayList<>(savedMarks);
               page.saveMarks();
               boolean stacked = graph.getStacked();
               boolean savedStacked = state.stacked;
               // Stacked mode is changed only when it differs from the saved state.
               if(stacked != savedStacked) {
                  page.setStacked(savedStacked);
               }

               page.refreshTraces();
               page.refreshPinned();
               page.refreshChannelRows();
            } finally {
               page.historyPaused = false;
            }

            List shownNow = CollectionsKt.toList(shown);
            List pinnedNow = CollectionsKt.toList(pinned);
            List marksNow = CollectionsKt.toList(page.marks);
            boolean stackedNow = graph.getStacked();
            // The snapshot is rebuilt from the state now in effect, using copied lists, once the
            // restore is done and `historyPaused` is false again.
            page.lastSnapshot = new UndoState(shownNow, pinnedNow, marksNow, stackedNow);
            page.updateUndoAlpha();
            // The toast names the change that was undone, taken from the popped entry's
            // description.
            Toast.makeText(activity, "Undid: " + entry.description, 0).show();
         }

         return Unit.INSTANCE;
      }
      case 21:
         // Id 21 switches stacking off. Every id not listed above turns it on.
         page.setStacked(false);
         return Unit.INSTANCE;
      default:
         page.setStacked(true);
         return Unit.INSTANCE;
      }
   }
}
