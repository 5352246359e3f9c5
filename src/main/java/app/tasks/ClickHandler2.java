/*
 * Handles a view click in one of three ways, chosen by the kind fixed at construction together
 * with a target object, a serializable payload and a flag. Kind 0 shares a File from MainActivity,
 * and uses ShareHelper's companion path when the flag is set. Kind 1 takes the swaps dialog's
 * current choices, builds a tune through TuneBuilder, logs and shows what the build did, and
 * offers a "Load it" action; the flag switches between optimize and swap wording and file naming.
 * Any other kind asks before it deletes a chooser's file, and the flag picks the warning text.
 * onClick casts target and payload for its kind, so they must match it or a ClassCastException
 * follows.
 */
package app.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.DmeSession;
import com.zalrelia.core.Swaps;
import com.zalrelia.core.SwapSelection;
import com.zalrelia.core.TuneBuilder;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.DialogClickAction2;
import com.zalrelia.pages.SwapsDialog;
import com.zalrelia.pages.SwapsView$Dme;
import com.zalrelia.ui.FileChooser;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ClickHandler2 implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0 shares, 1 builds a tune, and any other value asks to delete.
     */
    public final int kind;
    public final Object target;
    /**
     * Holds a File for kind 0 and the delete branch. For kind 1 it holds the object cast to q.n_2,
     * whose b field supplies the open swaps dialog.
     */
    public final Serializable file;
    /**
     * For kind 0 it picks sharing with the companion. For kind 1 it picks optimize mode over swap
     * mode. In the delete branch, true gives the short message and false the one warning that the
     * file is outside the TuneKit folder.
     */
    public final boolean full;

    public ClickHandler2(Object obj, Serializable serializable, boolean z, int i) {
        this.kind = i;
        this.target = obj;
        this.file = serializable;
        this.full = z;
    }

    /**
     * Builds a kind 0 share handler, taking its arguments in a different order from the general
     * constructor.
     */
    public ClickHandler2(boolean full, MainActivity target, File file) {
        this.kind = 0;
        this.full = full;
        this.target = target;
        this.file = file;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        boolean z = this.full;
        Serializable serializable = this.file;
        Object obj = this.target;
        switch (this.kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) obj;
                File file = (File) serializable;
                if (z) {
                    ShareHelper.shareFileWithCompanion(mainActivity, file);
                    return;
                } else {
                    ShareHelper.shareFile(mainActivity, file);
                    return;
                }
            case 1:
                SwapsDialog swapsDialog = (SwapsDialog) obj;
                ViewFactory viewFactory = swapsDialog.ui;
                q.n_2 objectRef = (q.n_2) serializable;
                Object obj2 = objectRef.b;
                // objectRef.b must hold the swaps AlertDialog before a click. Otherwise Intrinsics.throwUninitializedPropertyAccessException is
                // called and "throw null" raises NullPointerException.
                if (obj2 == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("dlg");
                    throw null;
                }
                AlertDialog alertDialog = (AlertDialog) obj2;
                MainActivity mainActivity2 = swapsDialog.activity;
                Swaps.Engine swaps$Engine = swapsDialog.engine;
                // With no engine chosen the click does nothing and falls through to the return
                // after this block.
                if (swaps$Engine != null) {
                    // A non-null string from checkBoost is the reason the build is refused. It is
                    // shown under a title that matches the mode, and nothing else runs.
                    String checkBoost = swapsDialog.checkBoost(mainActivity2.connection, z);
                    if (checkBoost != null) {
                        mainActivity2.showMessage(z ? "Optimize my tune" : "Engine & DME swaps", checkBoost);
                        return;
                    }
                    // The boost check comes first, so a refused build shows its reason even when
                    // Pro is not active.
                    if (!mainActivity2.isProActive()) {
                        mainActivity2.showProDialog(z ? "Optimize my tune is part of TuneKit Pro." : "Building swap tunes is part of TuneKit Pro.");
                        return;
                    }
                    // The manifold engine slot is M54B30 only when useB30Manifold is set, and null
                    // otherwise.
                    SwapSelection swapSelection = new SwapSelection(swaps$Engine, swapsDialog.maf, swapsDialog.injectorSize, swapsDialog.cam, swapsDialog.useB30Manifold ? Swaps.Engine.M54B30 : null, swapsDialog.manifold);
                    // Only "E36" is renamed, to "E36Z3", before the build. Any other selected
                    // value passes unchanged, null included.
                    String str = kotlin.jvm.internal.Intrinsics.areEqual(swapsDialog.selectedEngine, "E36") ? "E36Z3" : swapsDialog.selectedEngine;
                    DmeSession dmeSession;
                    try {
                        TuneBuilder.Companion companion2 = TuneBuilder.Companion;
                        // Any exception from the build ends the click with a message, and nothing
                        // is logged. A null exception message becomes "Unknown error".
                        dmeSession = TuneBuilder.buildTune(swapsDialog.getStockTune(), swapsDialog.getStockCals(), swapSelection, str, swapsDialog.selectedRegion, mainActivity2.connection, (List) swapsDialog.dialogHandler.a());
                    } catch (Exception e) {
                        String str3 = z ? "Couldn't build the tune" : "Couldn't build the swap tune";
                        String message = e.getMessage();
                        if (message == null) {
                            message = "Unknown error";
                        }
                        mainActivity2.showMessage(str3, message);
                        return;
                    }
                    // Both fields must really hold ArrayList instances of Strings. The worker list
                    // feeds the "What it did" lines and the state list feeds the "Check these"
                    // lines.
                    ArrayList arrayList = (ArrayList) dmeSession.worker;
                    ArrayList arrayList2 = (ArrayList) dmeSession.state;
                    String str4 = z ? "Optimized tune built: " : "Swap tune built: ";
                    SwapsView$Dme swapsView$Dme = swapsDialog.originalDme;
                    // With no original DME, the log text shows "null" in its place.
                    String name = swapsView$Dme != null ? swapsView$Dme.name() : null;
                    String name2 = swaps$Engine.name();
                    Swaps.Maf swaps$Maf = swapsDialog.maf;
                    int i = swapsDialog.injectorSize;
                    Swaps.Cam swaps$Cam = swapsDialog.cam;
                    String str5 = ((DataBlock) dmeSession.config).key;
                    // In the log each warning gets a "! " prefix, so "Check idle" becomes "! Check
                    // idle" and stands apart from the done items.
                    ArrayList arrayList3 = new ArrayList(e.s.v0(arrayList2));
                    Iterator it = arrayList2.iterator();
                    while (it.hasNext()) {
                        arrayList3.add("! " + ((String) it.next()));
                    }
                    String joinToString = e.q_2.K0(e.q_2.S0(arrayList, arrayList3), "\n  ", null, null, null, 62);
                    // The log line follows the pattern "<prefix><dme> <engine> maf=<maf>
                    // inj=<size> cam=<cam> base=<key>", and the combined items come after a
                    // newline and a two-space indent.
                    mainActivity2.logMessage(str4 + name + " " + name2 + " maf=" + swaps$Maf + " inj=" + i + " cam=" + swaps$Cam + " base=" + str5 + "\n  " + joinToString);
                    ViewGroup panel = viewFactory.createPanel(20, 6);
                    panel.addView(ViewFactory.createHeader(viewFactory, "What it did"));
                    Iterator it2 = arrayList.iterator();
                    while (it2.hasNext()) {
                        panel.addView(ViewFactory.createLine(viewFactory, StringUtils.appendTwo("✔  ", (String) it2.next()), 13.5f, ThemeColors.textPrimary, 8), viewFactory.spacer(4));
                    }
                    // The "Check these" header and its lines appear only when there is at least
                    // one warning.
                    if (!arrayList2.isEmpty()) {
                        panel.addView(ViewFactory.createHeader(viewFactory, "Check these"));
                        Iterator it3 = arrayList2.iterator();
                        while (it3.hasNext()) {
                            panel.addView(ViewFactory.createLine(viewFactory, StringUtils.appendTwo("⚠  ", (String) it3.next()), 13.0f, ThemeColors.cautionAmber, 8), viewFactory.spacer(4));
                        }
                    }
                    panel.addView(ViewFactory.createLine(viewFactory, "It's a tune for stock software 430069 (a full 512K file when you opened one, with your DME's own program and patches kept). A DME on older stock software needs ⬆ Update to 430069 on the Read tab first. It doesn't go on a DME that runs MS43X.", 12.5f, ThemeColors.textSecondary, 8), viewFactory.spacer(10));
                    String str6 = null;
                    if (z) {
                        // In optimize mode the name comes from tuneFileName through w.g_2.b0 with
                        // '.'. When w.g_2.M is true for that result, "My tune" is used instead,
                        // and " optimized.bin" is appended in both cases.
                        String m = w.g_2.b0(mainActivity2.tuneFileName, '.');
                        str6 = String.valueOf(w.g_2.M(m) ? "My tune" : m) + " optimized.bin";
                    }
                    // Swap mode names the file after the engine. For example, engine M54B30 with
                    // useB30Manifold set gives "Swap M54B30 on B30 tune.bin".
                    String appendFourStrings = str6 == null ? StringUtils.appendFourStrings("Swap ", swaps$Engine.name(), swapsDialog.useB30Manifold ? " on B30 tune" : "", ".bin") : str6;
                    AlertDialog.Builder title = new AlertDialog.Builder(mainActivity2).setTitle(z ? "Optimized tune ready" : "Swap tune ready");
                    ScrollView scrollView = new ScrollView(mainActivity2);
                    scrollView.addView(panel);
                    // A new result dialog is built on each click. "Load it" hands the swaps
                    // dialog, the session and the chosen file name to DialogClickAction2 kind 10.
                    // "Back" has a null listener, so it only closes this result dialog and leaves
                    // the swaps dialog open.
                    title.setView(scrollView).setPositiveButton("Load it", new DialogClickAction2(alertDialog, swapsDialog, dmeSession, appendFourStrings, 10)).setNegativeButton("Back", (DialogInterface.OnClickListener) null).show();
                    return;
                }
                return;
            default:
                FileChooser fileChooser = (FileChooser) obj;
                File file2 = (File) serializable;
                AlertDialog.Builder title2 = new AlertDialog.Builder(fileChooser.activity).setTitle("Delete " + file2.getName() + "?");
                String path;
                String str7;
                String str8;
                if (z) {
                    StorageManager storageManager = StorageManager.INSTANCE;
                    File parentFile = file2.getParentFile();
                    // The message shows the parent folder's relative path, or the file's own path
                    // when it has no parent.
                    path = StorageManager.relativePath(parentFile == null ? file2 : parentFile);
                    str7 = "It's removed from ";
                    str8 = ". This can't be undone.";
                } else {
                    StorageManager storageManager2 = StorageManager.INSTANCE;
                    File parentFile2 = file2.getParentFile();
                    path = StorageManager.relativePath(parentFile2 == null ? file2 : parentFile2);
                    str7 = "This file is outside the TuneKit folder (";
                    str8 = "). It's removed from your phone. This can't be undone.";
                }
                // Only "Delete" acts, through DialogClickHandler2 kind 2 with the file and the
                // chooser. "Keep" just closes the dialog.
                title2.setMessage(StringUtils.appendThreeStrings(str7, path, str8)).setPositiveButton("Delete", new DialogClickHandler2(file2, fileChooser, 2)).setNegativeButton("Keep", (DialogInterface.OnClickListener) null).show();
                return;
        }
    }
}
