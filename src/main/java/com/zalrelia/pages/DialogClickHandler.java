package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.ClusterGauges$Slot;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.DataSource;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.Firmware;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ModChecker;
import com.zalrelia.core.ModChoice;
import com.zalrelia.core.ModState;
import com.zalrelia.core.ModuleBinding;
import com.zalrelia.core.ModuleChannel;
import com.zalrelia.core.ModuleDefinition;
import com.zalrelia.core.Ms41Flasher$Stage;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.Payload;
import com.zalrelia.core.PortMatch;
import com.zalrelia.core.SignalDef;
import com.zalrelia.core.TuneBlob;
import com.zalrelia.core.TuneChecksums;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.UnitDescriptor;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.core.XdfFile;
import com.zalrelia.ui.ClusterView;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.ThemeColors;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.tasks.PageAction;
import app.tasks.StorageManager;

/**
 * The five Object fields mean different things per kind; each case casts them in constructor
 * order: context, payload, extra, items, callback.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object context;
    public final Object payload;
    public final Object extra;
    public final Object items;
    public final Object callback;

    public DialogClickHandler(Object context, Object payload, Object extra, Object items, Object callback, int kind) {
        this.kind = kind;
        this.context = context;
        this.payload = payload;
        this.extra = extra;
        this.items = items;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
            case 0: {
                final ClusterView gw = (ClusterView) this.context;
                final ClusterGauges$Slot slot = (ClusterGauges$Slot) this.payload;
                final List opts = (List) this.extra;
                final MainScreen page = (MainScreen) this.items;
                final p.a_2 cb = (p.a_2) this.callback;
                Map acc = gw.getGauges();
                // Works on a copy so the panel's own map is not changed before saving.
                // LinkedHashMap keeps slot order. which indexes opts directly, so opts must match
                // the dialog's item order.
                acc = new LinkedHashMap(acc);
                acc.put(slot, ((SignalDef) opts.get(which)).id);
                page.saveGauges(gw, null, acc);
                cb.a();
                return;
            }
            case 1: {
                final MapEditor me = (MapEditor) this.context;
                final String xdfName = (String) this.payload;
                final Ds2Logger$Mode kmode = (Ds2Logger$Mode) this.extra;
                final ArrayList copts = (ArrayList) this.items;
                final GrowButton v = (GrowButton) this.callback;
                SharedPreferences.Editor ed = me.activity.getPrefs().edit();
                // 0 = default, 1 = none, then the listed choices
                if (which == 0) ed.remove(me.prefKey(xdfName, kmode));
                else if (which == 1) ed.putString(me.prefKey(xdfName, kmode), "-");
                else ed.putString(me.prefKey(xdfName, kmode), (String) ((d.b_2) copts.get(which - 2)).a);
                ed.apply();
                v.setText(me.describe(me.selectedValue(xdfName, kmode), kmode));
                // Drop cached results and restart a running editor so nothing from the old choice
                // is kept.
                me.cache.clear();
                if (me.running) me.restart();
                return;
            }
            case 2: {
                final ModuleDefinition mm = (ModuleDefinition) this.context;
                final TuneData2 td = (TuneData2) this.payload;
                final XdfFile cxdf = (XdfFile) this.extra;
                final DataBlock bl = (DataBlock) this.items;
                final TuningModulesPanel frag = (TuningModulesPanel) this.callback;
                MainActivity ma = frag.activity;
                // The second definition is loaded only for MS43X001; other firmware gets null.
                final XdfFile Nxdf = (td.getFirmware() == Firmware.MS43X001) ? (XdfFile) frag.statusLoader.a() : null;
                String what = mm.title;
                ModuleBinding pred = CsvLogParser.findBinding(mm, td, cxdf, bl, Nxdf);
                boolean ok;
                // Without an active binding there is nothing to switch off, so this counts as a
                // failure.
                if (pred == null || !pred.active) ok = false;
                else if (CsvLogParser.usesModState(mm)) {
                    // Modules tracked by ModState are disabled, then checked again; success means
                    // the state now reads OFF.
                    ModChecker.order.setEnabled(mm, td, cxdf, false);
                    ok = ModChecker.order.evaluateState(mm, td, cxdf) == ModState.OFF;
                } else {
                    XdfFile x = null;
                    switch (td.getFirmware()) {
                        case MS43X001:
                            x = Nxdf; break;
                        case MS430069:
                            x = cxdf; break;
                        default: break;
                    }
                    // Firmware other than MS43X001 and MS430069 has no definition, so the switch
                    // fails.
                    if (x == null) ok = false;
                    else {
                        // Resolve every port of the module against a copy of the image; all active ones must report success
                        byte[] logBytes = bl.bytes;
                        // matchPort works on a copy of the block bytes, never on bl.bytes itself.
                        TuneData2 patched = new TuneData2(Arrays.copyOf(logBytes, logBytes.length));
                        ArrayList channels = CsvLogParser.channels(mm, td);
                        ArrayList names = new ArrayList<>(e.s.v0(channels));
                        for (Object channel : channels) names.add(((ModuleChannel) channel).name);
                        Iterable distinct = e.q_2.D0(names);
                        ArrayList matches = new ArrayList<>(e.s.v0(distinct));
                        ok = true;
                        for (Object name : distinct) {
                            PortMatch m = CsvLogParser.matchPort((String) name, td, cxdf, patched, x);
                            // Any name without a match aborts before a single port action has run.
                            if (m == null) { ok = false; break; }
                            matches.add(m);
                        }
                        if (ok) {
                            for (Object match : matches) {
                                PortMatch m = (PortMatch) match;
                                // The port action is called before && ok, so every matched port
                                // runs even after an earlier one failed.
                                if (m.matched) ok = (Boolean) m.port.a() && ok;
                            }
                        }
                    }
                }
                // The tune is refreshed only on success; the module list is refreshed either way
                // so it shows the real state.
                if (ok) { ma.logMessage(what + ": switched off (removed module)"); frag.tuneRefresher.a(); }
                else ma.showMessage("Couldn't switch " + what + " off", "Nothing was changed.");
                frag.refresh();
                return;
            }
            case 3:
                TuningModulesPanel.applyChoice((ModChoice) this.context, (DataSource) this.payload, (XdfFile) this.extra, (TuningModulesPanel) this.items, (ModuleDefinition) this.callback);
                return;
            case 4: {
                final Ms41FlashPages pages = (Ms41FlashPages) this.context;
                final Payload pl = (Payload) this.payload;
                final byte[] image = (byte[]) this.extra;
                final UnitDescriptor desc = (UnitDescriptor) this.items;
                final TuneBlob outer = (TuneBlob) this.callback;
                // Refused while either cable user is active; clearing pages.busy lets the user
                // start again later.
                if (pages.activity.isBusy2() || pages.activity.getLivePage().isBusy()) { pages.busy = false; pages.activity.showMessage("Busy", "Another job is using the cable. Wait for it to finish (or stop live data), then try again."); return; }
                // Stages keep enum declaration order, which the progress display indexes.
                final List stages = e.o.J0(Ms41Flasher$Stage.values());
                TextView status = ViewFactory.label(pages.uiBuilder, "", 14.0F, ThemeColors.textPrimary, 8);
                final ProgressBar bar = pages.uiBuilder.progressBar(ThemeColors.alertRed);
                TextView line = ViewFactory.label(pages.uiBuilder, "", 13.0F, ThemeColors.textSecondary, 8);
                TextView batt = ViewFactory.label(pages.uiBuilder, "Battery: not read yet", 13.0F, ThemeColors.textSecondary, 8);
                ViewGroup body = pages.uiBuilder.column(24, 16);
                body.addView(status); body.addView(bar); body.addView(line); body.addView(batt);
                MainActivity ma = pages.activity;
                // Not cancelable, so the dialog cannot be dismissed mid-flash.
                final AlertDialog dlg = new AlertDialog.Builder(ma).setTitle("Flashing MS41… don't touch anything").setView(body).setCancelable(false).show();
                final q.n_2 lastStage = new q.n_2();
                lastStage.b = Ms41Flasher$Stage.CHECKS;
                // Draws the starting state at CHECKS before the task begins.
                Ms41FlashPages.updateProgress(0, 0, bar, status, line, stages, lastStage);
                // The busy flag and keep-alive are set before the task starts so they cover the
                // whole flash.
                MainActivity.busy = true;
                LogService.notifier.setKeepAlive(pages.activity, "flash", true);
                pages.activity.writeFlashLog("MS41 tune flash of " + (String) pl.payload + (pl.flag ? " (recovery)" : "") + " (beta)");
                // holder and err are shared between the flash task and the follow-up actions.
                final q.n_2 holder = new q.n_2();
                final q.n_2 err = new q.n_2();
                MainActivity.runTask(pages.activity, new ErrorMessageHandler(err, 5), new PageAction(pages, dlg, pl, desc, outer, holder, err), new FlashTask(pages, desc, image, outer, holder, lastStage, stages, status, bar, line, batt), 2);
                return;
            }
            case 5: {
                final String verror = (String) this.context;
                final TuneData2 tune = (TuneData2) this.payload;
                final EditText input = (EditText) this.extra;
                final String ext = (String) this.items;
                final FileLoader loader = (FileLoader) this.callback;
                MainActivity act = loader.activity;
                try {
                    Iterable fixed;
                    // A non-null verror marks a bad read: it is saved as read with no checksum
                    // changes and an empty list of fixes.
                    if (verror != null) fixed = e.z.a;
                    else fixed = TuneChecksums.fix(tune, tune.copy());
                    String nm = StorageManager.sanitizeName(input.getText().toString());
                    nm = w.g_2.R(nm, ".bin");
                    if (ext.length() > 0 && !w.g_2.B(nm, ext, false)) nm = nm + ext;
                    // uniqueFile picks the output name, so an existing file with the same name is
                    // not reused.
                    File outFile = StorageManager.uniqueFile(new File(StorageManager.getBinsDir(), nm + ".bin"));
                    n.m_2.s0(outFile, tune.data);
                    String name = outFile.getName();
                    // The session switches only after the write returned; a write that throws goes
                    // straight to the catch blocks.
                    act.setSession(tune, name);
                    if (verror != null) act.logMessage("Saved " + outFile.getName() + " exactly as read (bad read: checksums left as they were, not flashable)");
                    else act.logMessage("Saved " + outFile.getName() + ". " + e.q_2.K0(fixed, null, null, null, new ValueFormatter(28), 31));
                    loader.refresh();
                    // The export name keeps ext ahead of the final ".bin".
                    String sharedName = ext.length() > 0 ? ((w.g_2.B(outFile.getName(), ext, false)) ? outFile.getName() : w.g_2.R(outFile.getName(), ".bin") + ext + ".bin") : outFile.getName();
                    new AlertDialog.Builder(act)
                            .setTitle((verror != null) ? "Saved as read ⚠" : "Saved ✔")
                            .setMessage(verror != null
                                    ? StorageManager.relativePath(outFile) + "\n\nSaved exactly as read, checksums NOT corrected. This read can't be flashed; read the car again for a good one."
                                    : StorageManager.relativePath(outFile) + "\n\nEvery checksum corrected (" + (tune instanceof Ms42TuneFile ? "CRCs" : "CRCs and monitor sums") + ").")
                            .setPositiveButton("OK", null)
                            .setNeutralButton("Also export a copy…", new app.tasks.DialogClickHandler(loader, sharedName, tune, 9))
                            .show();
                } catch (IllegalStateException ex) {
                    // IllegalStateException is treated as a refused save; its message is logged
                    // and shown, with a checksum fallback when it has none.
                    Throwable cause = ex;
                    act.logMessage("Save refused: " + cause.getMessage());
                    String it = cause.getMessage();
                    act.showMessage("Can't save this file", it != null ? it : "The checksums couldn't be corrected, so nothing was saved.");
                } catch (Exception ex) {
                    String it2 = ex.getMessage();
                    act.showMessage("Save failed", it2 != null ? it2 : "");
                }
                return;
            }
            default: {
                final String verror4 = (String) this.context;
                final Ms41Ecu img = (Ms41Ecu) this.payload;
                final byte[] fixedCopy = img.image;
                final EditText input4 = (EditText) this.extra;
                final String ext4 = (String) this.items;
                final FileLoader loader4 = (FileLoader) this.callback;
                MainActivity act4 = loader4.activity;
                try {
                    List fixed;
                    if (verror4 != null) fixed = e.z.a;
                    else fixed = img.fixChecksums();
                    // A bad read saves a copy of the working image; a good read saves the image
                    // that went through fixChecksums.
                    byte[] asSaved = verror4 != null ? Arrays.copyOf(img.workingImage, img.workingImage.length) : fixedCopy;
                    String nm = StorageManager.sanitizeName(input4.getText().toString());
                    nm = w.g_2.R(nm, ".bin");
                    if (ext4.length() > 0 && !w.g_2.B(nm, ext4, false)) nm = nm + ext4;
                    File outFile = StorageManager.uniqueFile(new File(StorageManager.getBinsDir(), nm + ".bin"));
                    n.m_2.s0(outFile, asSaved);
                    // Only a good read becomes the current session; a bad read is written to disk
                    // and nothing else changes.
                    if (verror4 == null) {
                        String name = outFile.getName();
                        // Clear the loaded tune (keeping its file name) and make this image the current MS41 session
                        String keptName = TuneUtil.loadedName;
                        TuneUtil.loadedTune = null;
                        TuneUtil.loadedName = keptName;
                        TuneUtil.buffer = null;
                        AppState.resetCache();
                        AppState.currentRead = img;
                        AppState.currentName = name;
                        // The session keeps its own copy, so later edits to the image leave the
                        // original as saved.
                        AppState.currentBytes = fixedCopy != null ? Arrays.copyOf(fixedCopy, fixedCopy.length) : null;
                        act4.setSession(null, outFile.getName());
                    }
                    act4.logMessage("Saved " + outFile.getName() + " (MS41" + (verror4 != null ? ", exactly as read" : ": " + fixed.size() + " checksum(s) corrected") + ")");
                    loader4.refresh();
                    new AlertDialog.Builder(act4)
                            .setTitle((verror4 != null) ? "Saved as read ⚠" : "Saved ✔")
                            .setMessage(StorageManager.relativePath(outFile) + "\n\n"
                                    + (verror4 != null ? "Saved exactly as read, checksums NOT corrected. Read the car again for a good one." : img.summarizeChecksums() + "."))
                            .setPositiveButton("OK", null)
                            .setNeutralButton("Also export a copy…", new app.tasks.DialogClickHandler(loader4, outFile, asSaved, 11))
                            .show();
                } catch (IllegalStateException ex) {
                    Throwable cause = ex;
                    act4.logMessage("Save refused: " + cause.getMessage());
                    String it = cause.getMessage();
                    act4.showMessage("Can't save this file", it != null ? it : "The checksums couldn't be corrected, so nothing was saved.");
                } catch (Exception ex) {
                    String it2 = ex.getMessage();
                    act4.showMessage("Save failed", it2 != null ? it2 : "");
                }
                return;
            }
        }
    }
}
