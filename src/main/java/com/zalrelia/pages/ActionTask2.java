/*
 * Runs one of a set of actions for the connect-and-tune screen, against the ConnectTunePage it
 * holds. The action code given to the constructor picks the action each time a() is called. Some
 * codes switch link mode, some open dialogs and others start a connection. Some pass work on by
 * wrapping a new instance with another code: action 2 queues action 12, and action 12 gives a new
 * instance with action 13 to the DME search. Every path reads and changes state on the page and
 * its MainActivity, and a() always returns Unit.INSTANCE.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.tasks.ActionRunnable2;
import app.tasks.DmeInfo;
import app.tasks.FileActionConsumer;
import app.tasks.FileSizeFilter;
import app.tasks.MainActivityTask2;
import app.tasks.StorageManager;
import app.tasks.TextHelper;
import app.tasks.ValueTask;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.DmeDetector;
import com.zalrelia.core.Dme;
import com.zalrelia.core.DmeRegistry;
import com.zalrelia.core.DmeSupport$Level;
import com.zalrelia.core.EcuProfile;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneReport;
import com.zalrelia.core.ComparatorChain;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ClusterDisplay;
import com.zalrelia.ui.FileChooser;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ActionTask2 implements p.a_2 {
    /**
     * Codes 0 to 12 each have their own case; 13 and any other value fall to the default case.
     */
    public final int action;
    /**
     * Every case works through this page's activity, cluster or ui.
     */
    public final ConnectTunePage readScreen;

    public ActionTask2(ConnectTunePage readScreen, int action) {
        this.action = action;
        this.readScreen = readScreen;
    }

    @Override
    public final Object a() {
        switch (this.action) {
            // Case 0 turns bench mode off and case 1 turns it on; both then rebuild the link row
            // and refresh the cluster so the screen follows the new mode.
            case 0:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    readScreen.activity.setUseBench(false);
                    readScreen.rebuildLinkRow();
                    readScreen.refreshCluster();
                    break;
                }
            case 1:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    readScreen.activity.setUseBench(true);
                    readScreen.rebuildLinkRow();
                    readScreen.refreshCluster();
                    break;
                }
            case 2:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    // The typed bench address is stored before action 12 is queued, so the search
                    // it starts runs with that address already saved.
                    readScreen.saveBenchAddress();
                    readScreen.activity.runWhenReady(new ActionTask2(readScreen, 12));
                    break;
                }
            case 3:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    MainActivity mainActivity = readScreen.activity;
                    DmeInfo dmeInfo = mainActivity.currentLink;
                    // With no current link the case does nothing and just returns.
                    if (dmeInfo != null) {
                        String softwareId = dmeInfo.softwareId;
                        // Only MS43 software ids go on toward the update offer; any other id, an
                        // id with no version match, or an excluded version just refreshes the
                        // update notice.
                        if (DmeDetector.isMs43SoftwareId(softwareId)) {
                            // The pattern takes "43", then a digit or X, then three digits; an id
                            // containing "430056" yields the version "430056".
                            Matcher matcher = Pattern.compile("43[0-9X]\\d{3}").matcher(softwareId);
                            w.d_2 match = n.o.a(matcher, 0, softwareId);
                            if (match != null) {
                                String version = match.b();
                                // A version equal to 430069, or one caught by the "43X" check,
                                // skips the offer and goes to updateUpdateNotice.
                                if (!version.equals("430069") && !w.o.A(version, "43X", false)) {
                                    List models = e.o.n0(new String[]{"E46_M", "E46_Compact", "E39", "E53", "E36Z3"});
                                    // Candidates are the stock calibrations sorted by the chained
                                    // comparator: first by ActionFunction over the listed model
                                    // names, then by two ValueFormatter keys.
                                    List candidates = e.q_2.X0(readScreen.getStockCals(),
                                            ComparatorChain.compareBy(new ActionFunction(3, models), new ValueFormatter(19), new ValueFormatter(20)));
                                    // The offer needs at least one candidate and the bundled
                                    // 430069 program asset; otherwise the user is told the files
                                    // are missing.
                                    if (!candidates.isEmpty() && mainActivity.hasAsset("ms43update/430069_program.bin")) {
                                        q.m_2 selection = new q.m_2();
                                        // The same holder goes to the choice listener and to both
                                        // button listeners, so they share the picked index; -1
                                        // matches the list's initial checked item, meaning nothing
                                        // is picked yet.
                                        selection.a = -1;
                                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
                                                .setTitle("⬆ Update " + dmeInfo.displayId() + " → 430069");
                                        int capacity = e.s.v0(candidates);
                                        ArrayList labels = new ArrayList<>(capacity);
                                        for (DataBlock block : (List<DataBlock>) candidates) {
                                            // Labels are built in candidate order, so a picked
                                            // index maps straight back to the same DataBlock.
                                            labels.add(TuneReport.describeCar(block.key));
                                        }
                                        AlertDialog.Builder dialogBuilder = builder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]),
                                                -1, new ModeDialogListener(selection, 0))
                                                .setPositiveButton("Back up & build", new CarPickDialogListener(selection, readScreen, candidates, 0))
                                                .setNegativeButton("Cancel", null);
                                        // Unlike the first pattern, this one accepts only digits
                                        // after "43", so an id with X in that place gives a null
                                        // fullVersion and no beta button.
                                        Matcher fullMatcher = Pattern.compile("43\\d{4}").matcher(softwareId);
                                        w.d_2 fullMatch = n.o.a(fullMatcher, 0, softwareId);
                                        String fullVersion;
                                        if (fullMatch != null) {
                                            fullVersion = fullMatch.b();
                                        } else {
                                            fullVersion = null;
                                        }
                                        // The keep-tune button appears only with beta access, an
                                        // all-digit version, and a SPECIAL_BLOCKS entry pairing
                                        // that version with 430069; it uses listener variant 1
                                        // where the main button uses 0.
                                        if (mainActivity.hasBetaAccess() && fullVersion != null
                                                && EcuProfile.SPECIAL_BLOCKS.contains(new d.b_2(fullVersion, "430069"))) {
                                            dialogBuilder.setNeutralButton("Back up, keep my tune (beta)",
                                                    new CarPickDialogListener(selection, readScreen, candidates, 1));
                                        }
                                        AlertDialog dialog = dialogBuilder.create();
                                        // The show listener is set before show() so it fires for
                                        // this showing, and it gets the dialog itself so it can
                                        // reach the dialog's buttons.
                                        dialog.setOnShowListener(new DisableButtonsOnShowListener(dialog));
                                        dialog.show();
                                        // The offer is logged with the software id once the dialog
                                        // is up.
                                        TextHelper.logPair("430069 update offered for ", w.g_2.e0(softwareId).toString(), mainActivity);
                                    } else {
                                        mainActivity.showMessage("Update to 430069",
                                                "The built-in 430069 files are missing from this version of the app.");
                                    }
                                } else {
                                    readScreen.updateUpdateNotice();
                                }
                            } else {
                                readScreen.updateUpdateNotice();
                            }
                        } else {
                            readScreen.updateUpdateNotice();
                        }
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 4:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    MainActivity mainActivity = readScreen.activity;
                    ViewFactory viewFactory = readScreen.ui;
                    // Builds the supported-DME list: an intro line, then one clickable card per
                    // registry entry, then a beta note when the key has beta access, all inside a
                    // scrolling dialog.
                    LinearLayout column = viewFactory.makeColumn(20, 6);
                    TextView intro = ViewFactory.makeText(viewFactory,
                            "Tap a DME to see the software versions and what works.", 13.5F, ThemeColors.textSecondary, 8);
                    intro.setPadding(0, 0, 0, viewFactory.dp(6));
                    column.addView(intro);
                    Iterator iterator = DmeRegistry.allDmes.iterator();
                    while (iterator.hasNext()) {
                        Dme dmeEntry = (Dme) iterator.next();
                        // The badge sums up these four levels: flash, dyno, dump and adaptation
                        // reset.
                        List levels = e.o.n0(new DmeSupport$Level[]{dmeEntry.flashLevel, dmeEntry.dynoLevel, dmeEntry.dump, dmeEntry.resetAdapt});
                        // Ready if every level is READY, soon only if every level is SOON, beta otherwise.
                        String badge;
                        pickBadge: {
                            // Example: levels READY, SOON, SOON, SOON reach the inner loop at the
                            // first SOON, which then meets READY and picks BETA, so SOON needs all
                            // four to be SOON.
                            for (Object level : levels) {
                                if (level == DmeSupport$Level.READY) {
                                    continue;
                                }
                                for (Object other : levels) {
                                    if (other != DmeSupport$Level.SOON) {
                                        badge = DmeSupport$Level.BETA.getBadge();
                                        break pickBadge;
                                    }
                                }
                                badge = DmeSupport$Level.SOON.getBadge();
                                break pickBadge;
                            }
                            badge = DmeSupport$Level.READY.getBadge();
                        }
                        LinearLayout card = viewFactory.makeColumn(0, 0);
                        card.setPadding(viewFactory.dp(14), viewFactory.dp(10), viewFactory.dp(14), viewFactory.dp(10));
                        card.setBackground(ViewFactory.roundedBackground(viewFactory, ThemeColors.surfaceAlt, 14, null, 12));
                        card.setClickable(true);
                        ViewGroup row = viewFactory.makeRow();
                        row.addView(viewFactory.makeLabel(dmeEntry.name, 16.0F, ThemeColors.textPrimary, true), viewFactory.weightParams(1.0F, 6));
                        // The label colour is picked by testing the badge against the check-mark
                        // and tool glyphs: green, secondary text, or amber for the rest.
                        row.addView(viewFactory.makeLabel(badge, 12.5F,
                                w.o.A(badge, "✔", false) ? ThemeColors.okGreen
                                : w.o.A(badge, "🛠", false) ? ThemeColors.textSecondary
                                : ThemeColors.cautionAmber, true));
                        card.addView(row);
                        card.addView(ViewFactory.makeText(viewFactory, dmeEntry.description, 12.5F, ThemeColors.textSecondary, 8));
                        // Tapping a card runs MultiActionClickListener with code 5 for that DME.
                        card.setOnClickListener(new MultiActionClickListener(readScreen, dmeEntry, 5));
                        column.addView(card, viewFactory.marginParams(8));
                    }
                    if (mainActivity.hasBetaAccess()) {
                        TextView betaNote = ViewFactory.makeText(viewFactory,
                                "🧪 Your key has beta access: flashing of beta DMEs and software is unlocked.",
                                12.5F, ThemeColors.okGreen, 8);
                        betaNote.setPadding(0, viewFactory.dp(10), 0, 0);
                        column.addView(betaNote);
                    }
                    AlertDialog.Builder builder = TextHelper.titledAlertBuilder(mainActivity, "Supported DMEs");
                    // The column sits in a ScrollView so a long registry list still fits in the
                    // dialog.
                    ScrollView scrollView = new ScrollView(mainActivity);
                    scrollView.addView(column);
                    builder.setView(scrollView).setPositiveButton("Close", null).show();
                    break;
                }
            case 5:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    MainActivity mainActivity = readScreen.activity;
                    // The probe reads the address as Connect does, so the typed one is saved first.
                    readScreen.saveBenchAddress();
                    new AlertDialog.Builder(mainActivity).setTitle("Probe a Wi-Fi adapter")
                            .setMessage("1. Plug the adapter into the car, ignition ON.\n2. Join the adapter's Wi-Fi in Android settings (ignore \"no internet\").\n3. Come back and tap Start.\n\nOnly harmless read-only requests are sent (ident / version queries). Takes about a minute. The report is saved in VaneWorks/Logs.")
                            .setPositiveButton("Start", new DialogClickAction(6, readScreen)).setNegativeButton("Cancel", null).show();
                    break;
                }
            case 6:
                // Opens the diagnostics page's fault code view, passing false.
                this.readScreen.activity.getDiagnosticsPage().showFaultCodes(false);
                break;
            case 7:
                // Codes 7 and 8 both connect, passing false and true respectively.
                this.readScreen.connect(false);
                break;
            case 8:
                this.readScreen.connect(true);
                break;
            case 9:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    MainActivity mainActivity = readScreen.activity;
                    // One open callback is shared by the chooser's open action and its file
                    // action, so both paths load a file the same way.
                    DmeConnectCallback onOpened = new DmeConnectCallback(readScreen, 1);
                    ValueTask allFilter = new ValueTask(mainActivity, 3);
                    // Five filter tabs: All; three size filters built on the All filter with
                    // indices 0 to 2; and Backups with a filter of its own.
                    d.b_2[] filters = new d.b_2[5];
                    File binsDir = StorageManager.getBinsDir();
                    filters[0] = new d.b_2("All", allFilter);
                    filters[1] = new d.b_2("32K", new FileSizeFilter(allFilter, 0));
                    filters[2] = new d.b_2("64K", new FileSizeFilter(allFilter, 1));
                    filters[3] = new d.b_2("512K", new FileSizeFilter(allFilter, 2));
                    filters[4] = new d.b_2("Backups", new ValueTask(mainActivity, 4));
                    List filterList = e.o.n0(filters);
                    // The chooser opens in the bins directory with the secondary orange accent.
                    new FileChooser(mainActivity, "Open a tune", binsDir, filterList, ThemeColors.secondaryOrange,
                            new MainActivityTask2(mainActivity, 3), new ActionRunnable2(mainActivity, onOpened, 1),
                            null, null, null, null, null, new FileActionConsumer(mainActivity, onOpened, 1),
                            8064).buildDialog();
                    break;
                }
            case 10:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    ViewFactory viewFactory = readScreen.ui;
                    MainActivity mainActivity = readScreen.activity;
                    TuneData2 tuneData = mainActivity.connection;
                    // Without a connection nothing is shown.
                    if (tuneData != null) {
                        LinearLayout column = viewFactory.makeColumn(20, 8);
                        TextView status = ViewFactory.makeText(viewFactory, "", 14.0F, 0, 12);
                        // The dialog opens at once with a busy status. The tune is then read on a
                        // new thread that gets the column and status views to fill in, which keeps
                        // the read off the UI thread.
                        ViewFactory.applyTone(status, "Reading the tune…", Tone.BUSY);
                        column.addView(status);
                        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity).setTitle(w.g_2.b0(mainActivity.tuneFileName, '.'));
                        ScrollView scrollView = new ScrollView(mainActivity);
                        scrollView.addView(column);
                        builder.setView(scrollView).setPositiveButton("Done", null).show();
                        new Thread(new UiUpdateTask(tuneData, readScreen, column, status, 5)).start();
                    }
                    return kotlin.Unit.INSTANCE;
                }
            case 11:
                this.readScreen.activity.shareTune();
                break;
            case 12:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    // The search starts only when canProceed allows it; busy is set before the
                    // cluster shows the searching state.
                    if (readScreen.activity.canProceed()) {
                        MainActivity.busy = true;
                        readScreen.cluster.setState(ClusterDisplay.State.NORMAL);
                        readScreen.cluster.setBig("SEARCHING…");
                        readScreen.cluster.setTag(null);
                        readScreen.cluster.setSmall("Looking for the DME…");
                        readScreen.cluster.setLinkLamp(true);
                        // Two DmeConnectCallback variants and a new instance with action 13 are
                        // handed to the search.
                        MainActivity.startDmeSearch(readScreen.activity, new DmeConnectCallback(readScreen, 2),
                                new ActionTask2(readScreen, 13), new DmeConnectCallback(readScreen, 3), 2);
                    }
                    return kotlin.Unit.INSTANCE;
                }
            default:
                {
                    ConnectTunePage readScreen = this.readScreen;
                    // Action 13, and any unlisted code, posts a ClusterRunnable to the UI thread,
                    // so the cluster work runs there even when a() is called from another thread.
                    readScreen.activity.runOnUiThread(new ClusterRunnable(readScreen, 6));
                    break;
                }
        }
        return kotlin.Unit.INSTANCE;
    }
}
