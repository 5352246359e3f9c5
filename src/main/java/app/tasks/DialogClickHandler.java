/*
 * Routes clicks from many unrelated dialogs through one listener, with an integer kind fixed at
 * construction choosing the behaviour. Each branch casts its three captured objects back out of
 * argOne, argTwo and argThree. The stored types must therefore match what that branch expects, or
 * onClick throws ClassCastException. Most branches act on the objects they capture, for example
 * activity preferences, dyno sheets, graph math, skins, tune bytes, backup reads or document
 * exports.
 */
package app.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.AccessKey;
import com.zalrelia.core.DynoHelper;
import com.zalrelia.core.Fault;
import com.zalrelia.core.MathDef;
import com.zalrelia.core.Toggle;
import com.zalrelia.core.Ms45LoadRulesKt;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.Ms45vCal;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.ModPresets;
import com.zalrelia.core.Payload;
import com.zalrelia.core.Sheet;
import com.zalrelia.core.Skin;
import com.zalrelia.core.SkinLayout$Preset;
import com.zalrelia.core.SkinLayoutKt;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.UnitDescriptor;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.pages.DiagnosticsPage;
import com.zalrelia.pages.ErrorMessageHandler;
import com.zalrelia.pages.LambdaAction;
import com.zalrelia.pages.FileLoader;
import com.zalrelia.pages.M3FlashPage;
import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.Ms41BackupTask;
import com.zalrelia.pages.Ms41FlashPages;
import com.zalrelia.pages.StageProgressListener;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A single reusable listener whose constructor arguments stand in for captured variables, so one
 * class serves every dialog button listed in onClick.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * argOne, argTwo and argThree hold a different type for each kind, and onClick casts them to
     * match.
     */
    public final Object argOne;
    public final int kind;
    public final Object argTwo;
    public final Object argThree;

    /**
     * Builds the kind 1 listener; unlike the general constructor, the dialog is stored in argOne
     * here.
     */
    public DialogClickHandler(AlertDialog alertDialog, DiagnosticsPage diagnosticsPage, Fault faultRecord) {
        this.kind = 1;
        this.argOne = alertDialog;
        this.argTwo = diagnosticsPage;
        this.argThree = faultRecord;
    }

    /**
     * The order is shifted: obj goes to argTwo, obj2 to argThree and obj3 to argOne, so callers
     * must pass arguments in that order for the casts in onClick to succeed.
     */
    public DialogClickHandler(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.argTwo = obj;
        this.argThree = obj2;
        this.argOne = obj3;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int whichButton) {
        switch (this.kind) {
            case 0:
                final MainActivity mainActivity = (MainActivity) this.argTwo;
                final AccessKey accessKey = (AccessKey) this.argThree;
                final AlertDialog alertDialog = (AlertDialog) this.argOne;
                // Clears the three key entries and sets proAccess to false in one editor; apply()
                // writes asynchronously, so the log line and dismiss do not wait for the disk.
                mainActivity.getPrefs().edit().remove("regKey").remove("regLastCheck").remove("proEnt").putBoolean("proAccess", false).apply();
                mainActivity.logMessage("Key " + accessKey.id + " removed from this phone");
                alertDialog.dismiss();
                return;
            case 1:
                AlertDialog alertDialog2 = (AlertDialog) this.argOne;
                DiagnosticsPage diagnosticsPage = (DiagnosticsPage) this.argTwo;
                Fault faultRecord = (Fault) this.argThree;
                // The dialog is closed before live data opens, so the new view is not left behind
                // it.
                alertDialog2.dismiss();
                diagnosticsPage.showLiveData(faultRecord);
                return;
            case 2:
                final q.n_2 sheetRef = (q.n_2) this.argTwo;
                final Dialog dialog2 = (Dialog) this.argThree;
                p.a_2 action = (p.a_2) this.argOne;
                // The sheet file lives at Dyno/<sheet id>.json under the storage root.
                File file = new File(StorageManager.getRootDir(), "Dyno");
                Sheet s = (Sheet) sheetRef.b;
                // mkdirs is harmless when the folder exists, and delete simply returns false if
                // the file is absent, so a missing sheet does not stop the dialog closing or the
                // action running.
                file.mkdirs();
                new File(file, TextHelper.concatStrings(s.id, ".json")).delete();
                dialog2.dismiss();
                // The action runs only after the file is gone and the dialog is closed.
                action.a();
                return;
            case 3:
                DynoHelper dyno = (DynoHelper) this.argTwo;
                final MathDef cm = (MathDef) this.argThree;
                int mathId = cm.mathId;
                final StageProgressListener parent = (StageProgressListener) this.argOne;
                // Reads the stored graph math, held in preferences under graphMath, as a pair of
                // the next free id and the list of entries.
                d.b_2 graphMath = TuneUtil.parseGraphMath(((MainActivity) dyno.host).getPrefs().getString("graphMath", null));
                int storedNextId = ((Number) graphMath.a).intValue();
                List old = (List) graphMath.b;
                // Keep every math entry except the one being removed.
                ArrayList kept = new ArrayList();
                for (Object item : old) {
                    if (((MathDef) item).mathId != mathId) {
                        kept.add(item);
                    }
                }
                // The saved counter becomes at least one past the removed id. For example, a
                // stored 5 and removed id 7 save 8, while a stored 9 and removed id 3 keep 9.
                dyno.saveGraphMath(kept, Math.max(storedNextId, mathId + 1));
                // Tells the listener which key went away, passing null for the first argument.
                parent.c(null, TuneUtil.singleSet(cm.key()));
                return;
            case 4:
                final MainScreen screen = (MainScreen) this.argTwo;
                q.n_2 pickRef = (q.n_2) this.argThree;
                Skin skin = (Skin) this.argOne;
                // Rebuilds the layout from the chosen preset in pickRef.b, giving the builder the
                // screen's skinHas check as a callback.
                screen.skinConfig = SkinLayoutKt.buildLayout((SkinLayout$Preset) pickRef.b, new FunctionAdapter(1, screen, MainScreen.class, "skinHas", "skinHas(Ljava/lang/String;)Z", 6));
                // The cache is emptied before applySkin so no view built for the old layout is
                // reused.
                screen.cache.clear();
                screen.applySkin(skin, (SkinLayout$Preset) pickRef.b);
                return;
            case 5:
                EditText input = (EditText) this.argTwo;
                String previous = (String) this.argThree;
                p.l_2 callback = (p.l_2) this.argOne;
                String entered = TextHelper.trimmedText(input);
                // An unchanged entry fires no callback; a changed one fires only when the helpers
                // return a non-null Double.
                if (!kotlin.jvm.internal.Intrinsics.areEqual(entered, previous)) {
                    Double value = w.m_2.q(w.o.y(entered, ',', '.'));
                    if (value != null) {
                        callback.b(value);
                    }
                }
                return;
            case 6:
                final Ms41FlashPages flashPages = (Ms41FlashPages) this.argTwo;
                Payload proto = (Payload) this.argThree;
                final UnitDescriptor sel = (UnitDescriptor) this.argOne;
                TextView text = ViewFactory.createText(flashPages.uiBuilder, "Reading the whole DME… keep the key ON.", 15.0f, ThemeColors.textPrimary, 8);
                ProgressBar createProgressBar = flashPages.uiBuilder.createProgressBar(ThemeColors.alertRed);
                ViewGroup createContainer = flashPages.uiBuilder.createContainer(24, 16);
                createContainer.addView(text);
                createContainer.addView(createProgressBar);
                // The dialog cannot be cancelled, so it stays up until the read's own handlers
                // close it.
                final AlertDialog show = new AlertDialog.Builder(flashPages.activity).setTitle("Reading a backup…").setView(createContainer).setCancelable(false).show();
                // ok and mark are shared between the error handler, the finish task and the
                // progress task, so all three see the same state during the read.
                final q.n_2 ok = new q.n_2();
                final q.n_2 mark = new q.n_2();
                // The global busy flag is set before the read starts, so checks elsewhere see the
                // job as running.
                MainActivity.busy = true;
                LogService.notifier.showNotice(flashPages.activity, "read", true);
                // The error handler, the completion task (which also gets the dialog) and the
                // progress task (which gets the bar and label) are handed over together.
                MainActivity.startRead(flashPages.activity, new ErrorMessageHandler(mark, 7), new ClickTask(flashPages, show, ok, mark, sel, proto), new Ms41BackupTask(sel, flashPages, mark, ok, createProgressBar, text), 2);
                return;
            case 7:
                M3FlashPage flashPage = (M3FlashPage) this.argTwo;
                File file2 = (File) this.argThree;
                String title = (String) this.argOne;
                // The file goes through n.m_2.p0 twice: once for the image and once as the raw
                // argument to the confirm screen.
                MssImage imp = new MssImage(n.m_2.p0(file2));
                flashPage.showFlashConfirm(imp, title, n.m_2.p0(file2), "this car's backup tune");
                return;
            case 8:
                TuneData2 host = (TuneData2) this.argTwo;
                final Toggle card = (Toggle) this.argThree;
                final FileLoader sc = (FileLoader) this.argOne;
                // Applies the preset with true, then logs it as ON and refreshes the loader so the
                // view matches.
                ModPresets.apply(host, card, true);
                sc.activity.logMessage(card.title + ": ON");
                sc.refresh();
                return;
            case 9:
                FileLoader f = (FileLoader) this.argTwo;
                String suggested = (String) this.argThree;
                final TuneData2 host2 = (TuneData2) this.argOne;
                MainActivity mainActivity1 = f.activity;
                // Throws NullPointerException when there is no suggested name, before any document
                // picker opens.
                kotlin.jvm.internal.Intrinsics.checkNotNull(suggested);
                // The save callback is a LambdaAction of kind 25 built with the loader and tune
                // data; kinds 26, 27 and 28 are used below for images, tunes and raw bytes.
                MainActivity.launchCreateDocument(mainActivity1, suggested, new LambdaAction(f, host2, 25));
                return;
            case 10:
                FileLoader f2 = (FileLoader) this.argTwo;
                final File backupFile = (File) this.argThree;
                final MssImage imp2 = (MssImage) this.argOne;
                MainActivity mainActivity2 = f2.activity;
                String name = backupFile.getName();
                MainActivity.launchCreateDocument(mainActivity2, name, new LambdaAction(f2, imp2, 26));
                return;
            case 11:
                FileLoader f3 = (FileLoader) this.argTwo;
                final File backupFile2 = (File) this.argThree;
                final byte[] bytes = (byte[]) this.argOne;
                MainActivity mainActivity3 = f3.activity;
                String name2 = backupFile2.getName();
                MainActivity.launchCreateDocument(mainActivity3, name2, new LambdaAction(f3, bytes, 28));
                return;
            case 12:
                FileLoader loader = (FileLoader) this.argTwo;
                Ms45Tune tune = (Ms45Tune) this.argThree;
                Ms45vCal.Load load = (Ms45vCal.Load) this.argOne;
                Ms45Tune current = loader.loadedTune();
                MainActivity owner = loader.activity;
                // Acts only if the tune in the dialog is still the loaded one; otherwise the click
                // does nothing.
                if (current == tune) {
                    // MAF stays open to everyone, while every other load mode first needs the
                    // activity unlocked.
                    if (load != Ms45vCal.Load.MAF && !owner.isUnlocked()) {
                        owner.showLockedNotice();
                    } else {
                        String reason = Ms45LoadRulesKt.checkLoadAllowed(tune, load);
                        update: {
                            if (reason == null && Ms45LoadRulesKt.checkLoadAllowed(tune, load) == null) {
                                // The load-sensor flags sit at fixed offsets from the start of the calibration.
                                byte[] data = tune.data;
                                int offset = tune.offset;
                                switch (load) {
                                    case MAF:
                                        data[offset + 87312] = 0;
                                        break;
                                    case MAP_WITH_MAF:
                                        // Mode changes set the flag at offset 87312 to 1 for both
                                        // MAP modes and 0 for MAF. The flag at 87321 is set to 1
                                        // for MAP only, and to 0 for MAP with MAF only when the
                                        // program version is 2 or more.
                                        data[87312 + offset] = 1;
                                        if (Ms45LoadRulesKt.readProgramVersion(tune) >= 2) {
                                            data[offset + 87321] = 0;
                                        }
                                        break;
                                    case MAP_ONLY:
                                        data[87312 + offset] = 1;
                                        data[offset + 87321] = 1;
                                        break;
                                    default:
                                        // Any other load value skips the write and falls through
                                        // to the error message.
                                        break update;
                                }
                                owner.logMessage("Load sensor: " + load.getLabel());
                                loader.refresh();
                                loader.refreshView();
                                // A successful switch logs, refreshes both loader and view, and
                                // returns before the error message.
                                return;
                            }
                        }
                        // Shown when the rules give a reason, or with a default text when the
                        // reason is null but no write happened.
                        owner.showMessage(TextHelper.joinText("Can't switch to ", load.getLabel()), reason == null ? "This tune doesn't have that setting." : reason);
                    }
                }
                return;
            // Handles kind 13 and any other unmatched value, exporting the tune under the backup
            // file's name.
            default:
                FileLoader f5 = (FileLoader) this.argTwo;
                final File backupFile4 = (File) this.argThree;
                final Ms45Tune tune2 = (Ms45Tune) this.argOne;
                MainActivity mainActivity4 = f5.activity;
                String name3 = backupFile4.getName();
                MainActivity.launchCreateDocument(mainActivity4, name3, new LambdaAction(f5, tune2, 27));
                return;
        }
    }
}
