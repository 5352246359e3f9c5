/*
 * A callback object with two roles. Its c method builds the virtual dyno dialog from a log. It may
 * take the gearbox config from an imported speed calibration, then splits the log into pulls and
 * segments, applies gears the user saved, runs each pull and numbers the list. Finally it shows
 * either a hint or a scrollable list of pull cards with share and dyno-sheet buttons. Its a method
 * forwards (label, done, total) progress to the UI thread as a BackupProgressUpdater, for a flash
 * page or a flash panel depending on kind.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.DialogShowHandler;
import app.tasks.FlashHelpers;
import app.tasks.StorageManager;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DeviceSession;
import com.zalrelia.core.DynoCar;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.GearboxProfiles;
import com.zalrelia.core.LogDefinition;
import com.zalrelia.core.Ms45Reader$Stage;
import com.zalrelia.pages.Pull;
import com.zalrelia.core.PullRecord;
import com.zalrelia.core.Segment;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.SpeedCalibration;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONObject;

public final class DynoLauncher implements p.p_2, p.q_2 {
	public final Object host;
	public final Object progress;
	public final Object output;
	public final int kind;
@Override public Object c(Object gears0, Object car) {
        // For c, host holds the log, progress holds the helper whose state and context give the
        // view factory and activity, and output holds the log file, which may be null.
        var log = (LogDefinition)host;
        var helper = (DynoHelper)progress;
        var factory = (ViewFactory)helper.state;
        var activity = (MainActivity)helper.context;
        var logFile = (File)output;
        var gears = (VehicleSetup)gears0;
        var cal = (DynoCar)car;
        VehicleSetup saved;
        DeviceSession dp;
        // An untagged log may carry a speed calibration; if it was imported, the stored gearbox config takes over.
        if (log.tag == null) {
            var cp = activity.getPrefs();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(cp, "<get-prefs>(...)");
            var dirPath = StorageManager.getLogsDir();
			// The import runs first. The saved config is loaded only if the import returns true,
			// and it replaces gears only when it isn't null.
			if (SpeedCalibration.importCalibrationLog(cp, log.times, log.frames, logFile, dirPath) && (saved = GearboxProfiles.loadConfig(activity.getPrefs(), true)) != null)
                gears = saved;
        }
        // Dyno parameters are built only after the gearbox choice is final, so an imported config
        // feeds every pull.
        dp = FlashHelpers.buildDynoParams(cal, gears);
        var pulls = TuneUtil.findPulls(log.times, log.frames);
        var drafts = new ArrayList<Pull>();
        var p = 0;
        for (Object ps : pulls) {
            var b = (PullRecord)ps;
            // pn is the 1-based pull number shared by all of a pull's segments. Segments after the
            // first are flagged through ss > 0.
            var pn = p + 1;
            var idx = 0;
            for (Object seg : b.segments) {
                var s = (Segment)seg;
                var ss = idx;
                idx = idx + 1;
                // ss counts up from zero, so this branch is only reached on int overflow.
                if (ss < 0) {
                    e.r_2.u0();
                    throw null;
                }
                var draft = new Pull(pn, pn, s.gear, b, s, ss > 0);
                // A gear the user picked earlier for this pull overrides the detected one.
                Integer yr = null;
                try {
                    var pf = activity.getPrefs();
                    var pd = pf.getString("dynoGears", "{}");
                    if (pd == null)
                        pd = "{}";
                    // Reading the preferences and parsing the JSON both sit inside the try, so bad
                    // stored data just leaves the detected gear. A stored value of 0 or less
                    // counts as no choice.
                    var stored = new JSONObject(pd).optInt(DynoHelper.pullKey(log, draft), 0);
                    if (stored > 0)
                        yr = stored;
                } catch (Exception ignored) {
                }
                if (yr != null) {
                    draft.gear = yr;
                    draft.edited = true;
                }
                // Each pull runs with its final gear, so a saved override shapes the result.
                DynoHelper.runPull(log, draft, dp);
                drafts.add(draft);
            }
            p = pn;
        }
        e.w_2.y0(drafts, new ActionFunction(1, drafts));
        // number is the 1-based position in drafts at this point. For example, the third entry
        // gets 3.
        var rank = 0;
        for (Pull w : drafts) {
            rank = rank + 1;
            w.number = rank;
        }
        var root = factory.column(20, 6);
        // With no pulls, only a hint and a Close button are shown, and none of the selection or
        // dyno-sheet wiring is set up.
        if (drafts.isEmpty()) {
            root.addView(factory.label("No full-throttle pulls in this log", 16.0f, ThemeColors.textPrimary, true));
            root.addView(ViewFactory.labelWithDefaults(factory, "Floor it in one gear (3rd is best) from low rpm to near redline, and log it. It'll show up here.", 13.5f, ThemeColors.textSecondary, 8), factory.topMargin(4));
            new AlertDialog.Builder(activity).setTitle("Virtual dyno").setView(root).setNegativeButton("Close", null).show();
        } else {
            root.addView(ViewFactory.labelWithDefaults(factory, "Pick a pull (one gear at full throttle). 3rd or 4th gear gives the truest numbers. Pick 2 or 3 to average them or compare them. Wrong gear? Tap the right one on the pull.", 13.5f, ThemeColors.textSecondary, 8));
            // The share button appears only when the log file exists as a regular file.
            if (logFile != null && logFile.isFile()) {
                var shareBtn = factory.label("⤴  Share log", 14.0f, ThemeColors.accentBlue, true);
                shareBtn.setContentDescription("Share");
                shareBtn.setPadding(0, factory.dp(8), 0, factory.dp(4));
                shareBtn.setOnClickListener(new MultiActionClickListener(helper, logFile, 0));
                root.addView(shareBtn);
            }
            var selBase = new LinkedHashSet<Integer>();
            var curves = new ArrayList<View>();
            // dlgRef and builds start empty and are filled in later. builds gets the continuation
            // task, and dlgRef gets the dialog once it is created, so row builders and the show
            // listener all share the same references.
            var dlgRef = new q.n_2();
            var builds = new q.n_2();
            builds.b = new ContinuationTask(drafts, curves, helper, dp, log, selBase, dlgRef, builds);
            var c = 0;
            for (Object ww : drafts) {
                var ds = c;
                c = c + 1;
                if (ds < 0) {
                    e.r_2.u0();
                    throw null;
                }
                // Each card is added to curves and to the root before buildPullRow is called with
                // its index ds, which is also stored in the content description.
                var card = factory.column(0, 0);
                card.setPadding(factory.dp(14), factory.dp(10), factory.dp(14), factory.dp(10));
                card.setContentDescription("dynorun:" + ds);
                curves.add(card);
                root.addView(card, factory.topMargin(8));
                DynoHelper.buildPullRow(drafts, curves, helper, dp, log, selBase, dlgRef, builds, ds);
            }
            var b = new AlertDialog.Builder(activity).setTitle("Virtual dyno · " + w.g_2.b0(log.name, '.'));
            var sv = new ScrollView(activity);
            sv.addView(root);
            // The positive button starts with no listener. DialogShowHandler receives the dialog
            // reference, drafts, selection, gears and dyno parameters when the dialog is shown.
            var dlg = b.setView(sv).setPositiveButton("Make dyno sheet", null).setNegativeButton("Close", null).create();
            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(dlg, "create(...)");
            dlgRef.b = dlg;
            dlg.setOnShowListener(new DialogShowHandler(dlgRef, drafts, selBase, helper, log, cal, gears, dp, curves));
			var dynoDialog = dlgRef.b;
			if (dynoDialog == null) {
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                throw null;
            }
			((AlertDialog) dynoDialog).show();
        }
        return kotlin.Unit.INSTANCE;
    }
@Override public Object a(Object l, Object done, Object total) {
        FlashPanel panel;
        FlashPage page;
        // Kind 1 updates a flash page on every report. Any other kind serves a flash panel and
        // skips reports whose total is 0 or less.
        switch (kind) {
            case 1:
                        page = (FlashPage)host;
                        var bar2 = (ProgressBar)progress;
                        var pctV2 = (TextView)output;
                        var l0 = (String)l;
                        int d0 = (Integer)done;
                        int t0 = (Integer)total;
                        // The label is checked for null but not otherwise used.
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(l0, "<unused var>");
                        page.activity.runOnUiThread(new BackupProgressUpdater(bar2, d0, t0, pctV2, 0));
                        return kotlin.Unit.INSTANCE;
            default:
                    	panel = (FlashPanel)host;
                        var bar1 = (ProgressBar)progress;
                        var pctV1 = (TextView)output;
                        var l1 = (Ms45Reader$Stage)l;
                        int d1 = (Integer)done;
                        int t1 = (Integer)total;
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(l1, "<unused var>");
                        if (t1 > 0) {
                            panel.activity.runOnUiThread(new BackupProgressUpdater(bar1, d1, t1, pctV1, 1));
                        }
                        return kotlin.Unit.INSTANCE;
        }
    }
	public DynoLauncher(final Object o, final Object o2, final Object o3, final int kind) {
		this.kind = kind;
		this.host = o;
		this.progress = o2;
		this.output = o3;
	}
}
