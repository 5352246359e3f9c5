/*
 * Runs one of nine page actions chosen by kind, casting target and arg to the types that case
 * expects. The actions are: a summary after adaptations are reset; dismissing a dialog with an EWS
 * sync notice; preparing a log in the share directory; setting the log mode; relabelling the live
 * button; offering an unfinished-flash dialog; showing a no-DME state on the connection cluster;
 * scrolling to the XDF box; and parsing a bundled XDF asset. Case 2 and the default do file or
 * asset work first, then post their UI step as a UiTask through runOnUiThread.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ScrollView;

import app.tasks.ShareHelper;
import app.tasks.TextHelper;
import app.tasks.UiTask;

import com.zalrelia.MainActivity;
import com.zalrelia.ShareProvider;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.ui.ClusterDisplay;
import com.zalrelia.ui.ClusterStatusView;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class PageTask implements Runnable {
    public final int kind;
    public final Object arg;
    public final Object target;

    /**
     * This is a shortcut constructor for kind 1, the dismiss-and-notify case. arg holds the dialog
     * and target holds the page.
     */
    public PageTask(AlertDialog dialog, DiagnosticsPage page) {
        this.kind = 1;
        this.arg = dialog;
        this.target = page;
    }

    public PageTask(Object target, Object arg, int kind) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // str holds the fuel-trim note for case 0. It stays empty unless a lambda group is among
        // the changes.
        String str = "";
        switch (this.kind) {
            case 0:
                DiagnosticsPage page = (DiagnosticsPage) this.target;
                List changed = (List) this.arg;
                MainActivity mainActivity = page.activity;
                String sequence = e.q_2.K0(changed, "\n", null, null, new com.zalrelia.core.ResultMapper(18), 30);
                String idleNote = "";
                // The idle note is added at most once, because the scan stops at the first group
                // whose id is throttle or idle.
                if (!changed.isEmpty()) {
                    Iterator it = changed.iterator();
                    while (it.hasNext()) {
                        String groupId = ((com.zalrelia.core.ParameterGroup) it.next()).groupId;
                        if (groupId.equals("throttle") || groupId.equals("idle")) {
                            idleNote = " Start the engine and let it idle a few minutes so it relearns idle and throttle.";
                            break;
                        }
                    }
                }
                // A separate scan looks for a lambda group. For example, changes [idle, lambda]
                // get both notes, while [lambda] alone gets only the fuel-trim note.
                if (!changed.isEmpty()) {
                    Iterator it2 = changed.iterator();
                    while (true) {
                        if (it2.hasNext()) {
                            if (((com.zalrelia.core.ParameterGroup) it2.next()).groupId.equals("lambda")) {
                                str = " Fuel trims relearn over the next drive.";
                                break;
                            }
                        } else {
                            break;
                        }
                    }
                }
                // The body is the changed-group list, then the key-cycle instruction, then the
                // idle note and the fuel-trim note, each of which may be empty.
                mainActivity.showMessage("✔ Adaptations reset", TextHelper.concatFour(sequence, "\n\nNow turn the key OFF, wait 10 seconds, then key ON.", idleNote, str));
                return;
            case 1:
                AlertDialog ad = (AlertDialog) this.arg;
                DiagnosticsPage ewsPage = (DiagnosticsPage) this.target;
                try {
                    ad.dismiss();
                } catch (Exception ignored) {
                    // the dialog may already be gone
                }
                // The dialog is closed before the notice appears.
                ewsPage.activity.showMessage("EWS sync", "The DME on the cable isn't the MS45 from before, so nothing was sent to it. Tap Connect on the Read page, then try again.");
                return;
            case 2:
                FileSharer sharer = (FileSharer) this.target;
                MainActivity activity = sharer.activity;
                File src = (File) this.arg;
                try {
                    int shareFlags = ShareProvider.noFlags;
                    // The share cache is cleared before out is built in the share directory under
                    // src's own file name.
                    ShareHelper.clearShareCache(activity);
                    File out = new File(ShareHelper.getShareDir(activity), src.getName());
                    n.m_2.m0(src, out, 4);
                    // The UI step receives both the new file in the share directory and the source
                    // file.
                    activity.runOnUiThread(new UiTask(sharer, out, src, 15));
                    return;
                } catch (Exception ex) {
                    // A failure shows the exception message, or its toString when the message is
                    // null.
                    String message = ex.getMessage();
                    activity.showMessage("Couldn't share the log", message == null ? ex.toString() : message);
                    return;
                }
            case 3:
                ((MainScreen) this.target).setLogMode((Ds2Logger$Mode) this.arg);
                return;
            case 4:
                q.n_2 runBtn = (q.n_2) this.target;
                MainScreen dashboard = (MainScreen) this.arg;
                // runBtn.b must be set before this runs; if it is null, the Kotlin helper throws
                // for the uninitialised runBtn property. The label reads Stop while dashboard.live
                // is true and Live otherwise.
                Object button = runBtn.b;
                if (button == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("runBtn");
                    throw null;
                }
                ((Button) button).setText(dashboard.live ? "■ Stop" : "▶ Live");
                return;
            case 5:
                Ms41FlashPages flashPages = (Ms41FlashPages) this.target;
                com.zalrelia.core.UnitDescriptor leftover = (com.zalrelia.core.UnitDescriptor) this.arg;
                // The dialog opens only while the activity is alive and no flash is busy.
                // Otherwise the leftover is dropped without notice. DismissListener clears busy
                // when its dialog is dismissed.
                if (flashPages.activity.isAlive() && !flashPages.busy) {
                    flashPages.showUnfinishedFlashDialog(leftover);
                    return;
                }
                return;
            case 6:
                ConnectTunePage connectPage = (ConnectTunePage) this.target;
                Exception e2 = (Exception) this.arg;
                // The status pill and button labels are refreshed first. Then the cluster's state,
                // texts and both lamps are set to the failed look. cluster must already be
                // initialised, or each access throws.
                connectPage.activity.updateStatusPill();
                connectPage.updateButtonLabels();
                ClusterStatusView clusterStatusView = connectPage.cluster;
                if (clusterStatusView == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cluster");
                    throw null;
                }
                clusterStatusView.setState(ClusterDisplay.State.BAD);
                ClusterStatusView clusterStatusView2 = connectPage.cluster;
                if (clusterStatusView2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cluster");
                    throw null;
                }
                clusterStatusView2.setBig("✘ NO DME FOUND");
                ClusterStatusView clusterStatusView3 = connectPage.cluster;
                if (clusterStatusView3 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cluster");
                    throw null;
                }
                clusterStatusView3.setTag(null);
                ClusterStatusView clusterStatusView4 = connectPage.cluster;
                if (clusterStatusView4 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cluster");
                    throw null;
                }
                String message2 = e2.getMessage();
                // The small line shows the exception message, or the cable-and-key hint when the
                // message is null.
                clusterStatusView4.setSmall(w.g_2.c0(60, message2 == null ? "Check the cable and that the key is ON" : message2));
                ClusterStatusView clusterStatusView5 = connectPage.cluster;
                if (clusterStatusView5 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cluster");
                    throw null;
                }
                clusterStatusView5.setLinkLamp(false);
                ClusterStatusView clusterStatusView6 = connectPage.cluster;
                if (clusterStatusView6 != null) {
                    clusterStatusView6.setDmeLamp(false);
                    return;
                } else {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("cluster");
                    throw null;
                }
            case 7:
                ScrollView scrollView = (ScrollView) this.target;
                FileLoader loader = (FileLoader) this.arg;
                View view = loader.xdfBox;
                if (view != null) {
                    View target = view;
                    int y = 0;
                    // add up the offsets of the box inside the scroll view
                    while (target != null && target != scrollView) {
                        y += target.getTop();
                        ViewParent parent = target.getParent();
                        if (parent instanceof View) {
                            target = (View) parent;
                        } else {
                            target = null;
                        }
                    }
                    // This scrolls to 8 dp above the box, clamped at 0. For example, if dp(8)
                    // returns 24 and y is 10, -14 becomes 0.
                    int target2 = y - loader.ui.dp(8);
                    if (target2 < 0) {
                        target2 = 0;
                    }
                    scrollView.scrollTo(0, target2);
                    return;
                }
                // xdfBox must be set before this task runs, or scrolling throws here.
                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("xdfBox");
                throw null;
            default:
                FileLoader xdfLoader = (FileLoader) this.target;
                MainActivity mainActivity2 = xdfLoader.activity;
                com.zalrelia.core.Ms45Tune tune = (com.zalrelia.core.Ms45Tune) this.arg;
                try {
                    // The asset bytes become a String and are parsed first. The UI step then
                    // receives both the tune and the parsed XDF.
                    com.zalrelia.core.XdfFile parsed = com.zalrelia.core.TuneUtil.parseXdf(new String(mainActivity2.readAssetBytes("xdf_extra/MS45V_only_116K.xdf"), w.a_2.e));
                    mainActivity2.runOnUiThread(new UiTask(xdfLoader, tune, parsed, 25));
                    return;
                } catch (Exception ex2) {
                    // On failure, the message is shown, with an empty body when the exception has
                    // no message.
                    String message3 = ex2.getMessage();
                    mainActivity2.showMessage("Couldn't load MS45V items", message3 != null ? message3 : "");
                    return;
                }
        }
    }
}
