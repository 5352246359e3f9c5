/*
 * Single callable that runs one of thirteen UI branches, chosen by kind, when a() is invoked. The
 * branches cover rebuilding an attachment list with its suggestion chips, attaching a tune copy, a
 * title animation, and theme, skin, channel and smoothing pickers. They also cover a module
 * switch-off prompt, handing flash dialog work to the UI thread, and finishing a tune read. The
 * five Object fields are untyped slots whose meaning depends on kind. Each constructor fills them
 * in its own order, and a() casts them back per branch. Every branch returns Unit.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ChannelEntry;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.Ds2Flasher$Mode;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.LabeledBytes;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.MapResult;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.Cell;
import com.zalrelia.core.Payload;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinLayout$Preset;
import com.zalrelia.core.SmoothController;
import com.zalrelia.core.SmoothMode;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.pages.AppState;
import com.zalrelia.pages.DialogClickHandler;
import com.zalrelia.pages.DismissRunListener;
import com.zalrelia.pages.FlashPage;
import com.zalrelia.pages.M3FlashPage;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.MapEditor;
import com.zalrelia.pages.ModelCallback;
import com.zalrelia.pages.Ms41FlashPages;
import com.zalrelia.pages.ConnectTunePage;
import com.zalrelia.pages.StageProgressListener;
import com.zalrelia.pages.TuningModulesPanel;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GaugeTheme;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.ThemePalette;
import com.zalrelia.ui.Tone;
import com.zalrelia.ui.ViewInvalidation;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UiActionTask implements p.a_2 {
    /**
     * Selects the branch in a(). The typed constructors fix kind at 1, 4, 5, 6, 7 or 8, while the
     * others take it from the caller. Any value outside 0 to 11 falls through to the read-finished
     * branch.
     */
    public final int kind;
    public final Object payload;
    public final Object extra;
    public final Object items;
    public final Object target;
    public final Object state;

    public UiActionTask(MainActivity target, String payload, ArrayList items, q.n_2 state, byte[] extra) {
        this.kind = 1;
        this.payload = payload;
        this.extra = extra;
        this.items = items;
        this.target = target;
        this.state = state;
    }

    public UiActionTask(SmoothMode items, LinearLayout payload, MainScreen target, p.a_2 extra, ClusterView state) {
        this.kind = 6;
        this.items = items;
        this.payload = payload;
        this.target = target;
        this.extra = extra;
        this.state = state;
    }

    public UiActionTask(GaugeTheme payload, q.n_2 state, q.n_2 items, TextFitLinearLayout extra, MainScreen target) {
        this.kind = 4;
        this.payload = payload;
        this.state = state;
        this.items = items;
        this.extra = extra;
        this.target = target;
    }

    /**
     * Overload for callers that hold an AlertDialog in items. The kind still comes from the
     * caller.
     */
    public UiActionTask(Object payload, AlertDialog items, q.n_2 state, Object target, Object extra, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.items = items;
        this.state = state;
        this.target = target;
        this.extra = extra;
    }

    public UiActionTask(Object payload, Object items, Object target, Object extra, Object state, int kind) {
        this.kind = kind;
        this.payload = payload;
        this.items = items;
        this.target = target;
        this.extra = extra;
        this.state = state;
    }

    /**
     * Takes target before items, the reverse of the overload above, so callers must follow the
     * argument order of the overload they pick.
     */
    public UiActionTask(Object payload, Object target, Object items, Object extra, Object state, int kind, boolean unused) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
        this.items = items;
        this.extra = extra;
        this.state = state;
    }

    public UiActionTask(q.n_2 state, Channel target, LinearLayout payload, ArrayList items, MapEditor extra) {
        this.kind = 8;
        this.state = state;
        this.target = target;
        this.payload = payload;
        this.items = items;
        this.extra = extra;
    }

    public UiActionTask(q.n_2 state, SkinLayout$Preset items, HashSet target, LinearLayout payload, MainScreen extra) {
        this.kind = 7;
        this.state = state;
        this.items = items;
        this.target = target;
        this.payload = payload;
        this.extra = extra;
    }

    public UiActionTask(q.n_2 state, MainScreen payload, ChannelEntry items, DynoHelper target, Skin extra) {
        this.kind = 5;
        this.state = state;
        this.payload = payload;
        this.items = items;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0: {
                // Attachment rows are removed and rebuilt from scratch, then the chip row is
                // rebuilt the same way, so repeated calls never stack duplicate views.
                ViewGroup list = (LinearLayout) this.payload;
                ArrayList attachments = (ArrayList) this.items;
                MainActivity activity = (MainActivity) this.target;
                TextFitLinearLayout chips = (TextFitLinearLayout) this.extra;
                q.n_2 state = (q.n_2) this.state;
                Set previewKeys = MainActivity.previewKeys;
                list.removeAllViews();
                for (LabeledBytes entry : (List<LabeledBytes>) e.q_2.c1(attachments)) {
                    TextFitLinearLayout row = activity.getUi().row();
                    row.setPadding(activity.getUi().dp(12), activity.getUi().dp(4), activity.getUi().dp(4), activity.getUi().dp(4));
                    row.setBackground(ViewFactory.roundedBackground(activity.getUi(), ThemeColors.surfaceAlt, 12, null, 12));
                    // Each row shows the entry's label and its byte count formatted by formatSize.
                    // The label may wrap to two lines and takes the row's spare width.
                    TextView label = ViewFactory.textView(activity.getUi(), TextHelper.appendThreeStrings("📄  ", entry.label, "  ·  ", MainActivity.formatSize(entry.bytes.length)), 13.5f, ThemeColors.textPrimary, 8);
                    label.setMaxLines(2);
                    row.addView(label, activity.getUi().weightParams(1.0f, 4));
                    Button button = new Button(activity);
                    button.setText("✕");
                    button.setTextSize(15.0f);
                    button.setTextColor(ThemeColors.textSecondary);
                    button.setBackground(null);
                    button.setMinWidth(activity.getUi().dp(44));
                    button.setMinimumWidth(activity.getUi().dp(44));
                    button.setContentDescription("Remove ".concat(entry.label));
                    // The remove button's handler receives the list, this entry and the shared
                    // state, built with kind 2.
                    button.setOnClickListener(new DialogClickListener(attachments, entry, state, 2));
                    row.addView(button);
                    list.addView(row, activity.getUi().rowParams(6));
                }
                // The Add a file chip is always offered. The tune and log chips follow only when
                // something is available and not yet attached.
                chips.removeAllViews();
                MainActivity.addChip(chips, activity, "📎  Add a file", new ActionRunnable3(activity, attachments, state, 0));
                // Offer the loaded tune: the connected one first, else the opened file
                TuneData2 connection = activity.connection;
                Ms45Tune activeDme = AppState.activeDme;
                byte[] tuneBytes;
                // If there is no connection, or it holds no data, the opened file's bytes are
                // used. If that is also missing, tuneBytes stays null and no tune chip appears.
                if (connection == null || (tuneBytes = connection.data) == null) {
                    tuneBytes = activeDme != null ? activeDme.data : null;
                }
                // The name follows the same choice as the bytes, so a chip never pairs connected
                // data with the opened file's name.
                String tuneName = connection != null && connection.data != null ? activity.tuneFileName : AppState.binFileName;
                if (tuneBytes != null) {
                    boolean tuneListed = false;
                    // Matching is by exact label. If any attachment is already named tuneName the
                    // chip is left out, so the same tune is not offered twice.
                    for (int index = 0; index < attachments.size(); index++) {
                        if (((LabeledBytes) attachments.get(index)).label.equals(tuneName)) {
                            tuneListed = true;
                            break;
                        }
                    }
                    if (!tuneListed) {
                        // The chip runs kind 1 of this class, which attaches a copy of tuneBytes
                        // under tuneName.
                        MainActivity.addChip(chips, activity, "+ Tune: ".concat(w.g_2.c0(24, tuneName)), new UiActionTask(activity, tuneName, attachments, state, tuneBytes));
                    }
                }
                File logFile = null;
                // Any exception while reaching the live page's log file is swallowed and leaves
                // logFile null, which only hides the log chip.
                try {
                    if (activity.livePage != null) {
                        logFile = activity.getLivePage().logFile;
                    }
                } catch (Exception ignored) {
                }
                // isFile also rules out a path that no longer exists.
                if (logFile != null && logFile.isFile()) {
                    for (int index = 0; index < attachments.size(); index++) {
                        if (((LabeledBytes) attachments.get(index)).label.equals(logFile.getName())) {
                            // Returning here is the same as finishing, because the log chip is the
                            // last step.
                            return kotlin.Unit.INSTANCE;
                        }
                    }
                    String name = logFile.getName();
                    MainActivity.addChip(chips, activity, "+ Log: ".concat(w.g_2.c0(24, name)), new AttachFileTask(logFile, activity, attachments, state));
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                String name = (String) this.payload;
                byte[] body = (byte[]) this.extra;
                ArrayList attachments = (ArrayList) this.items;
                MainActivity activity = (MainActivity) this.target;
                q.n_2 state = (q.n_2) this.state;
                Set previewKeys = MainActivity.previewKeys;
                // The attachment gets its own array, so later changes to the tune buffer do not
                // alter what was attached.
                byte[] copy = Arrays.copyOf(body, body.length);
                MainActivity.addAttachment(activity, name, attachments, state, copy);
                break;
            }
            case 2: {
                View title = (TextView) this.payload;
                MainActivity activity = (MainActivity) this.target;
                FrameLayout frame = (FrameLayout) this.items;
                q.j_2 flag = (q.j_2) this.extra;
                FrameLayout overlay = (FrameLayout) this.state;
                Set previewKeys = MainActivity.previewKeys;
                // The title starts 10 dp low and slides up while animating to full opacity over
                // 420 ms. The MainTaskRunnable is posted 950 ms after this call, so it runs after
                // the animation has ended.
                title.setTranslationY(activity.getUi().dpFloat(10.0f));
                title.animate().alpha(1.0f).translationY(0.0f).setDuration(420L).start();
                frame.postDelayed(new MainTaskRunnable(flag, frame, overlay, activity), 950L);
                break;
            }
            // Forwards to the dyno helper's math channel dialog, passing null as its fourth
            // argument.
            case 3:
                ((DynoHelper) this.payload).showMathChannelDialog((LogDefinition) this.target, (ArrayList) this.items, (ModelCallback) this.extra, null, (StageProgressListener) this.state);
                break;
            case 4: {
                GaugeTheme gaugeTheme = (GaugeTheme) this.payload;
                q.n_2 selected = (q.n_2) this.state;
                q.n_2 render = (q.n_2) this.items;
                TextFitLinearLayout preview = (TextFitLinearLayout) this.extra;
                MainScreen mainScreen = (MainScreen) this.target;
                // The theme is stored and applied globally before the preview is rebuilt, so the
                // preview draws with the new palette. The callback held in render.b runs last.
                selected.b = gaugeTheme;
                ThemePalette.applyTheme(gaugeTheme);
                MainScreen.buildGaugePreview(preview, mainScreen);
                ((p.Action) render.b).invoke();
                break;
            }
            case 5: {
                q.n_2 dialogRef = (q.n_2) this.state;
                MainScreen mainScreen = (MainScreen) this.payload;
                ChannelEntry channelEntry = (ChannelEntry) this.items;
                DynoHelper dynoHelper = (DynoHelper) this.target;
                Skin skin = (Skin) this.extra;
                ((AlertDialog) dialogRef.b).dismiss();
                // Runs only after the dialog held in dialogRef.b has been dismissed. The picker
                // for the LCD field starts from the skin text resolved for this entry's channel,
                // and the choice is handled by DismissRunListener kind 4.
                mainScreen.showChannelPicker("LCD field", mainScreen.resolveSkinText(channelEntry.channelName), false, new DismissRunListener(mainScreen, dynoHelper, channelEntry, skin, 4));
                break;
            }
            case 6: {
                SmoothMode mode = (SmoothMode) this.items;
                LinearLayout panel = (LinearLayout) this.payload;
                MainScreen mainScreen = (MainScreen) this.target;
                p.a_2 onChange = (p.a_2) this.extra;
                ClusterView clusterView = (ClusterView) this.state;
                SmoothController frameState = ViewInvalidation.frameState;
                // Picking the current mode does nothing. Otherwise the mode is saved under
                // smoothMode when preferences and editors exist, then applied, then the panel is
                // rebuilt. With no preferences the mode still changes for this run but is not
                // saved.
                if (frameState.mode != mode) {
                    SharedPreferences sharedPreferences = ViewInvalidation.prefs;
                    if (sharedPreferences != null) {
                        SharedPreferences.Editor editorEdit = sharedPreferences.edit();
                        if (editorEdit != null) {
                            SharedPreferences.Editor editorPutString = editorEdit.putString("smoothMode", mode.getPref());
                            if (editorPutString != null) {
                                editorPutString.apply();
                            }
                        }
                    }
                    frameState.setMode(mode);
                    MainScreen.populateClusterSettings(panel, mainScreen, clusterView, onChange);
                }
                return kotlin.Unit.INSTANCE;
            }
            case 7: {
                q.n_2 selected = (q.n_2) this.state;
                SkinLayout$Preset preset = (SkinLayout$Preset) this.items;
                HashSet chosen = (HashSet) this.target;
                LinearLayout list = (LinearLayout) this.payload;
                MainScreen mainScreen = (MainScreen) this.extra;
                selected.b = preset;
                // Switching presets drops any earlier picks in chosen before the list is refilled
                // for the new selection.
                chosen.clear();
                MainScreen.fillSkinPresets(list, mainScreen, selected, chosen);
                break;
            }
            case 8: {
                q.n_2 selected = (q.n_2) this.state;
                Channel channel = (Channel) this.target;
                LinearLayout list = (LinearLayout) this.payload;
                ArrayList channels = (ArrayList) this.items;
                MapEditor mapEditor = (MapEditor) this.extra;
                // Only the channel id is stored, and refreshChannels redraws the list against it.
                selected.b = channel.channelId;
                MapEditor.refreshChannels(list, channels, mapEditor, selected);
                break;
            }
            case 9: {
                ModuleDefinition module = (ModuleDefinition) this.payload;
                TuningModulesPanel panel = (TuningModulesPanel) this.items;
                TuneData2 context = (TuneData2) this.target;
                XdfFile xdfFile = (XdfFile) this.extra;
                DataBlock block = (DataBlock) this.state;
                Collection edits = (Collection) module.edits;
                // Modules made only of raw byte patches can only be undone with a full flash
                boolean onlyBytes = true;
                // If the module has no edits at all, the loop never runs, onlyBytes stays true and
                // the full-flash message is shown.
                for (Object edit : edits) {
                    if (!((Cell) edit).kind.equals("bytes")) {
                        onlyBytes = false;
                        break;
                    }
                }
                // Confirming runs DialogClickHandler kind 2 with the module, tune, XDF and block.
                // Cancel only closes the dialog.
                new AlertDialog.Builder(panel.activity).setTitle("Switch " + module.title + " off?")
                        .setMessage(onlyBytes
                                ? "Puts this part of the DME's program back the way BMW wrote it. It needs a FULL flash."
                                : "Puts BMW's stock values for your car back.")
                        .setPositiveButton("Switch it off", new DialogClickHandler(module, context, xdfFile, block, panel, 2))
                        .setNegativeButton("Cancel", null).show();
                break;
            }
            case 10: {
                Ms41FlashPages ms41FlashPages = (Ms41FlashPages) this.payload;
                AlertDialog alertDialog = (AlertDialog) this.items;
                q.n_2 stateRef = (q.n_2) this.state;
                q.n_2 targetRef = (q.n_2) this.target;
                Payload flashPayload = (Payload) this.extra;
                // The dialog work is handed to DialogTask kind 7 on the activity's UI thread, so
                // it runs there whichever thread calls a().
                ms41FlashPages.activity.runOnUiThread(new DialogTask(ms41FlashPages, alertDialog, stateRef, targetRef, flashPayload, 7));
                break;
            }
            case 11: {
                M3FlashPage m3FlashPage = (M3FlashPage) this.payload;
                AlertDialog alertDialog = (AlertDialog) this.items;
                q.n_2 stateRef = (q.n_2) this.state;
                MssImage mssImage = (MssImage) this.target;
                q.n_2 extraRef = (q.n_2) this.extra;
                // Same hand-off as kind 10, but with DialogTask kind 8 and the MSS image.
                m3FlashPage.activity.runOnUiThread(new DialogTask(m3FlashPage, alertDialog, stateRef, mssImage, extraRef, 8));
                break;
            }
            default: {
                // Reached by every kind outside 0 to 11. It finishes a tune read: clears the app
                // cache, makes the read tune the session, shows and refreshes it, then readies the
                // flash page for a full flash.
                ConnectTunePage readScreen = (ConnectTunePage) this.payload;
                TuneData2 context = (TuneData2) this.items;
                String software = (String) this.target;
                String version = (String) this.extra;
                MapResult mapResult = (MapResult) this.state;
                AppState.resetCache();
                MainActivity activity = readScreen.activity;
                activity.setSession(context, software);
                readScreen.showLoadedFile(context, software);
                readScreen.refreshCluster();
                FlashPage flashPage = activity.getFlashPage();
                // The table count is the size of mapResult.carried(), or 0 when there is no
                // mapping result.
                int tableCount = mapResult != null ? mapResult.carried().size() : 0;
                flashPage.currentSoftware = version;
                flashPage.tuneTableCount = tableCount;
                flashPage.mode = Ds2Flasher$Mode.FULL;
                // refreshUi runs only once the flash page has built infoText. The fields set above
                // are stored either way.
                if (flashPage.infoText != null) {
                    flashPage.refreshUi();
                }
                TextView readStatus = readScreen.readStatus;
                ViewFactory.setStatus(readStatus, "✔ Backup saved and the 430069 update is ready. Press Flash on the Flash step.", Tone.OK);
                activity.showPage(2);
                break;
            }
        }
        // Shared exit for the branches that break. Kinds 0 and 6 return the same value directly.
        return kotlin.Unit.INSTANCE;
    }
}
