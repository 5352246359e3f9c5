/*
 * Runs one action on a FileLoader tune page, chosen by the kind fixed at construction. Some kinds
 * open dialogs: the update explanation, the MS45V warning, and the save dialog. The save dialog is
 * built from whichever image is loaded: a live connection's tune data, or else an offline MS45,
 * MS41 or M3 image. Each save dialog passes its computed flags and the file-name field to a click
 * handler, so the save itself happens only on the positive button. The other kinds clear page
 * state, redraw the page, pick an XDF file, share the tune, or redraw and then scroll back using
 * the page's scrollTarget field.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ScrollView;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;
import com.zalrelia.core.BlockChecksum;
import com.zalrelia.core.DetectResult;
import com.zalrelia.core.DmeRegistry;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Ms45Variant;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.ThemeColors;

import java.util.List;

/**
 * One callback whose behaviour is picked by kind. Every case except 2 returns the same shared
 * value kotlin.Unit.INSTANCE, and any kind above 11 falls to default.
 */
public final class TuneRefresher implements p.a_2 {
    /**
     * Selects the branch in a(); it never changes after construction.
     */
    public final int kind;
    public final FileLoader screen;

    public TuneRefresher(FileLoader screen, int kind) {
        this.kind = kind;
        this.screen = screen;
    }

    /** Same as {@link #a()}. */
    public final Object execute() { return a(); }

    /** Same as {@link #a()}. */
    public final Object refresh() { return a(); }

    /** The tune page this callback acts on. */
    public final FileLoader getCurrentTune() { return screen; }

    @Override
    public final Object a() {
        MainActivity activity;
        switch (this.kind) {
            case 0: {
                FileLoader screen = this.screen;
                activity = screen.activity;
                Ms45Tune tune = screen.getTune();
                // With no MS45 tune loaded, case 0 does nothing.
                if (tune != null) {
                    Ms45Variant variant = tune.variant;
                    String target = variant.getSupportedVersion();
                    // Uses the ms450 registry entry for MS45_0 and ms451 for any other variant. A
                    // non-null result is shown in place of the standard update instructions.
                    String blocked = DmeRegistry.flashBlockReason(
                            variant == Ms45Variant.MS45_0 ? DmeRegistry.ms450 : DmeRegistry.ms451,
                            target, activity.hasBetaAccess(), false);
                    new AlertDialog.Builder(activity).setTitle("Update to " + target)
                            .setMessage("Tidemills' maps and settings follow the newest " + variant.getLabel()
                                    + " software, " + target + ". Your tune runs "
                                    + w.g_2.e0(tune.softwareId).toString() + ".\n\nUpdating writes BMW's "
                                    + target + " program and its stock tune to the DME (a full flash), then you "
                                    + "redo your changes on the new maps. Keep your read: it's your way back.\n\n"
                                    + (blocked != null ? blocked
                                    : "The one-tap update file comes in a later beta build. Until then: open a "
                                    + "stock " + target + " full read (1 MB + its _MPC.bin) on the Read tab and "
                                    + "flash it with Full · program + tune.")).setPositiveButton("OK", null).show();
                }
                return kotlin.Unit.INSTANCE;
            }
            case 1:
                this.screen.clearState();
                return kotlin.Unit.INSTANCE;
            case 2:
                return this.screen.getState();
            case 3:
                FileLoader screen_ = this.screen;
                // FilePickHandler kind 1 receives the file chosen in the picker.
                screen_.activity.showXdfPicker(new FilePickHandler(screen_, 1));
                return kotlin.Unit.INSTANCE;
            case 4:
                this.screen.dismiss();
                return kotlin.Unit.INSTANCE;
            case 5:
                FileLoader screen_2 = this.screen;
                Ms45Tune currentTune = screen_2.getTune();
                // The warning only appears when an MS45 tune is loaded. The confirm button carries
                // the tune read now, not any tune loaded later.
                if (currentTune != null) {
                    new AlertDialog.Builder(screen_2.activity).setTitle("MS45V items")
                            .setMessage("These settings only exist in MS45V custom firmware (patched 457LO02S). " +
                                    "On a stock tune they'd change bytes the stock program uses for something else.\n\n" +
                                    "Load them only if this tune is MS45V.").setPositiveButton("Load MS45V items",
                                    new DialogActionListener2(screen_2, currentTune, 12)).setNegativeButton("Cancel", null).show();
                }
                return kotlin.Unit.INSTANCE;
            case 6:
                this.screen.reload();
                return kotlin.Unit.INSTANCE;
            case 7:
                FileLoader screen_3 = this.screen;
                TuneData2 tuneData2 = screen_3.activity.connection;
                // With no live connection, the first loaded image wins, checked in order: MS45
                // tune, MS41 image, M3 image. If none is loaded, nothing happens.
                if(tuneData2 == null) {
                    Ms45Tune tune = screen_3.getTune();
                    if (tune != null) {
                        ViewGroup container = screen_3.viewFactory.createContainer(20, 6);
                        // The default file name is w.g_2.b0(ReadReports.binFileName, '.') with
                        // "_edit" appended.
                        EditText createEditText = ViewFactory.createEditText(screen_3.viewFactory, "File name",
                                w.g_2.b0(ReadReports.binFileName, '.').concat("_edit"), 4);
                        container.addView(createEditText);
                        // A tune counts as damaged only when it is dirty and its copy's parameter
                        // block fails BlockChecksum.isValidBlock. A tune that is not dirty is
                        // never flagged.
                        boolean damaged = tune.dirty && !BlockChecksum.isValidBlock(tune.copyTune().getParameterBlock());
                        // The note's text and colour both follow the damaged flag: red with
                        // _BADSUM wording, or grey with the save folder.
                        container.addView(ViewFactory.createText(screen_3.viewFactory, damaged
                                ? "This read's signature doesn't match its contents (a damaged read). It's saved " +
                                "exactly as read, marked _BADSUM." : "Saves into " +
                                StorageManager.relativePath(StorageManager.getBinsDir()) + " with the checksum " +
                                "and signature redone.", 12.0F, damaged ? ThemeColors.alertRed : ThemeColors.textSecondary, 8));
                        // The handler gets the damaged flag, the tune and the name field, so it
                        // reads the typed name only when Save is tapped.
                        new AlertDialog.Builder(screen_3.activity).setTitle("Save MS45 tune").setView(container)
                                .setPositiveButton("Save", new FlashActionListener(damaged, tune, createEditText, screen_3))
                                .setNegativeButton("Cancel", null).show();
                    } else {
                        Ms41Ecu ms41Image = screen_3.getMs41Image();
                        if (ms41Image != null) {
                            activity = screen_3.activity;
                            // The check uses getTuneId(), but the message shows the tuneId field.
                            // No save dialog opens in this case.
                            if (ms41Image.getTuneId() == null) {
                                activity.showMessage("Nothing to save", "Tidemills has no maps for this MS41 " +
                                        "software (" + ms41Image.tuneId + "), so it can't be changed here. The " +
                                        "read is already in Backups.");
                            } else {
                                ViewGroup createContainer = screen_3.viewFactory.createContainer(20, 6);
                                EditText createEditText2 = ViewFactory.createEditText(screen_3.viewFactory, "File name",
                                        w.g_2.b0(ReadReports.currentName, '.').concat("_edit"), 4);
                                createContainer.addView(createEditText2);
                                // A null checksumProblem means the read passed; it also decides
                                // the note's colour and the suffix.
                                String checksumProblem = ReadReports.checksumProblem(ms41Image, ReadReports.currentName);
                                // The suffix is empty when there is no problem. Otherwise
                                // "_INCOMPLETE" is tested before "_BADREAD" against the current
                                // name, and "_BADSUM" is the fallback. For example, a problem with
                                // neither test true gives "_BADSUM".
                                String suffix = checksumProblem == null ? ""
                                        : w.g_2.B(ReadReports.currentName, "_INCOMPLETE", false) ? "_INCOMPLETE"
                                        : w.g_2.B(ReadReports.currentName, "_BADREAD", false) ? "_BADREAD" : "_BADSUM";
                                ViewFactory viewFactory = screen_3.viewFactory;
                                StringBuilder sb = new StringBuilder("Saves into ");
                                createContainer.addView(ViewFactory.createText(viewFactory, checksumProblem != null
                                        ? checksumProblem + "\n\nIt's saved exactly as read: the checksums are NOT " +
                                        "corrected, and the name keeps \"" + suffix + "\"." : sb.append(StorageManager.relativePath
                                        (StorageManager.getBinsDir())).append(" with the checksums of what you changed " +
                                        "corrected. Flash it on the Flash step (MS41 flashing is in beta).").toString(),
                                        12.0F, checksumProblem != null ? ThemeColors.alertRed : ThemeColors.textSecondary, 8));
                                // The same DialogClickHandler class serves the connected path as
                                // kind 5; kind 6 marks the MS41 path.
                                new AlertDialog.Builder(activity).setTitle("Save MS41 tune").setView(createContainer)
                                        .setPositiveButton("Save", new DialogClickHandler(checksumProblem, ms41Image,
                                                createEditText2, suffix, screen_3, 6)).setNegativeButton("Cancel", null).show();
                            }
                        } else {
                            // Reached only when there is neither an MS45 tune nor an MS41 image.
                            MssImage m3Image = screen_3.getM3Image();
                            if (m3Image != null) {
                                ViewGroup createContainer2 = screen_3.viewFactory.createContainer(20, 6);
                                EditText createEditText3 = ViewFactory.createEditText(screen_3.viewFactory, "File name",
                                        w.g_2.b0(TuneUtil.defaultText, '.').concat("_edit"), 4);
                                createContainer2.addView(createEditText3);
                                // The result of memoryMap.a() is cast to a list of strings. A
                                // non-empty list switches the note to the damaged wording in red,
                                // and the same list goes to the Save handler.
                                List<String> badSums = (List<String>) m3Image.memoryMap.a();
                                ViewFactory viewFactory2 = screen_3.viewFactory;
                                StringBuilder sb2 = new StringBuilder("Saves into ");
                                createContainer2.addView(ViewFactory.createText(viewFactory2, !badSums.isEmpty()
                                        ? "This read's checksums don't match what's in it (" + e.q_2.K0
                                        (badSums, null, null, null, new ValueFormatter(29), 31) + "): a damaged read. " +
                                        "It's saved exactly as read, marked _BADSUM." : sb2.append(StorageManager.relativePath
                                        (StorageManager.getBinsDir())).append(" with both tune checksums fixed. M3 flashing " +
                                        "(tune only) is in beta.").toString(), 12.0F, badSums.isEmpty()
                                        ? ThemeColors.textSecondary : ThemeColors.alertRed, 8));
                                new AlertDialog.Builder(screen_3.activity).setTitle("Save M3 tune").setView(createContainer2)
                                        .setPositiveButton("Save", new DialogClickAction2(badSums, m3Image, createEditText3, screen_3, 11))
                                        .setNegativeButton("Cancel", null).show();
                            }
                        }
                    }
                } else {
                    // Connected path: saves the tune data held by the activity's connection.
                    ViewGroup container = screen_3.viewFactory.createContainer(20, 6);
                    // The name comes from activity.tuneFileName through w.g_2.b0 and w.g_2.R with
                    // "_zalrelia", then "_edit".
                    EditText createEditText = ViewFactory.createEditText(screen_3.viewFactory, "File name",
                            w.g_2.R(w.g_2.b0(screen_3.activity.tuneFileName, '.'), "_zalrelia")
                                    .concat("_edit"), 4);
                    container.addView(createEditText);
                    // mismatch stays null when the calibration matches. Otherwise it names the
                    // descriptor's family and the evidence from the lazily computed DetectResult.
                    String mismatch = tuneData2.isCalibrationMatch() ? null
                            : "Tidemills can't confirm from its contents that this is an " + tuneData2.descriptor.family.name()
                            + " tune (" + ((DetectResult) tuneData2.lazyValidation.a()).evidence + ").";
                    String checkMismatch = screen_3.checkMismatch(tuneData2);
                    // A checkMismatch message takes precedence; mismatch is used only when
                    // checkMismatch returns null.
                    String reason = checkMismatch != null ? checkMismatch : mismatch;
                    // The suffix is empty when there is no reason, and "_UNCONFIRMED" when the
                    // reason is the calibration mismatch. Otherwise it is "_INCOMPLETE" when
                    // w.g_2.B holds for "INCOMPLETE", else "_BADSUM". For example, a matching
                    // calibration with a checkMismatch message gives "_INCOMPLETE" or "_BADSUM".
                    String suffix = reason == null ? ""
                            : reason.equals(mismatch) ? "_UNCONFIRMED" : w.g_2.B(reason, "INCOMPLETE", false)
                            ? "_INCOMPLETE" : "_BADSUM";
                    // The else branch is taken only when the reason is a non-null mismatch. A
                    // checkMismatch reason, or no reason at all, takes this first branch.
                    if (reason == null || !reason.equals(mismatch) || mismatch == null) {
                        if (reason != null) {
                            container.addView(screen_3.viewFactory.createMessage("" + reason + "\n\nIt's saved exactly as read:" + " the checksums are NOT corrected (that would make a damaged read look like a good file). The name " + "keeps \"" + suffix + "\" so it's never mistaken for a good read.", 12.5F, ThemeColors.alertRed, true));
                        } else {
                            container.addView(ViewFactory.createText(screen_3.viewFactory, "Saves into "
                                    + StorageManager.relativePath(StorageManager.getBinsDir()) + " with every checksum corrected.", 12.0F, ThemeColors.textSecondary, 8));
                        }
                    } else {
                        // Only this unconfirmed case says the file cannot be flashed.
                        container.addView(screen_3.viewFactory.createMessage(mismatch + "\n\nIt's saved exactly " + "as it is: the checksums are NOT corrected, and it can't be flashed. The name gets \"" + suffix + "\".", 12.5F, ThemeColors.alertRed, true));
                    }
                    // The title switches to the bad-read wording whenever there is any reason. The
                    // handler receives the reason and suffix to choose how to save.
                    new AlertDialog.Builder(screen_3.activity).setTitle(reason != null ? "Save bad read as-is" : "Save tune")
                            .setView(container).setPositiveButton("Save", new DialogClickHandler(reason, tuneData2, createEditText, suffix, screen_3, 5))
                            .setNegativeButton("Cancel", null).show();
                }
                return kotlin.Unit.INSTANCE;
            case 8:
                this.screen.activity.shareTune();
                return kotlin.Unit.INSTANCE;
            case 9:
                FileLoader screen_4 = this.screen;
                // Cases 9, 10 and default clear the state, then redraw. 9, the modules panel's,
                // redraws the Flash page too (a module can change the program part).
                screen_4.clearState();
                screen_4.refreshPage();
                screen_4.activity.getFlashPage().refreshUi();
                return kotlin.Unit.INSTANCE;
            case 10:
                FileLoader screen_5 = this.screen;
                screen_5.clearState();
                screen_5.refreshPage();
                return kotlin.Unit.INSTANCE;
            case 11:
                FileLoader screen_6 = this.screen;
                View view = screen_6.xdfBox;
                if (view == null) {
                    // xdfBox must be set before kind 11 runs; a null box throws here. The throw
                    // null below only closes the branch, since this call already throws.
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("xdfBox");
                    throw null;
                } else {
                    // Nearest ScrollView above the XDF box, if any.
                    ViewParent parent = view.getParent();
                    ScrollView scrollView = null;
                    // Walks up the parents until it finds a ScrollView or runs out of parents,
                    // leaving scrollView null in the second case.
                    while (scrollView == null && parent != null) {
                        if (parent instanceof ScrollView) {
                            scrollView = (ScrollView) parent;
                        } else {
                            parent = parent.getParent();
                        }
                    }
                    // The target is read before the redraw and reset to -1 afterwards. A negative
                    // value means no scroll, so a target is used at most once.
                    int scrollTarget = screen_6.scrollTarget;
                    // The pending selection is dropped before the redraw.
                    screen_6.pendingSelection = null;
                    screen_6.refreshPage();
                    if (scrollView != null && scrollTarget >= 0) {
                        // post queues the scroll behind the current UI work, so it runs after this
                        // redraw call returns.
                        scrollView.post(new ScrollOrHideTask(scrollView, scrollTarget));
                    }
                    screen_6.scrollTarget = -1;
                    return kotlin.Unit.INSTANCE;
                }
            default:
                // Every kind above 11, and any negative kind, lands here and behaves like case 10.
                FileLoader screen_7 = this.screen;
                screen_7.clearState();
                screen_7.refreshPage();
                return kotlin.Unit.INSTANCE;
        }
    }
}
