/*
 * Toggles the sheet's id in the set of sheets picked for a compare, then rebuilds the history with
 * the new selection. Once the set is non-empty, SheetClickListener's plain tap toggles sheets as
 * well, so a hold starts picking and later taps carry it on.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.tasks.StorageManager;
import com.zalrelia.LogService;
import com.zalrelia.MainActivity;
import com.zalrelia.core.BlockChecksum;
import com.zalrelia.core.Checksums;
import com.zalrelia.core.DmeFlasher;
import com.zalrelia.core.DmeSession;
import com.zalrelia.core.FlashReadFunction;
import com.zalrelia.core.KwpMode;
import com.zalrelia.core.Link;
import com.zalrelia.core.Ms45Flasher;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.Ms45Reader$Stage;
import com.zalrelia.core.Ms45Tune;

import java.io.File;

/**
 * The MS45 flash job, run with the open link: reads and saves the car's 116K tune first when asked,
 * redoes the tune's checksums, then writes the program (full flash) and the tune through
 * DmeFlasher. A failure is thrown to the job's error end (DismissRunListener kind 1); on success the
 * unfinished-flash record goes and the panel is redrawn.
 */
public final class Ms45FlashAction implements p.l_2 {
    /**
     * Only the part number and the link mode are read from ident here.
     */
    public final Ms45Ident ident;
    public final boolean backupFirst;
    public final FlashPanel panel;
    /**
     * Changes only the wording of the first log line; the write steps are the same with or without
     * it.
     */
    public final boolean recovery;
    public final Ms45Tune tune;
    public final boolean full;
    public final AlertDialog progress;
    /**
     * The flag cancel.a is read twice, before anything is sent and after the backup, and either
     * time the job returns without writing.
     */
    public final q.j_2 cancel;
    public final TextView statusLabel;
    public final ProgressBar progressBar;
    public final TextView sub;

    public Ms45FlashAction(Ms45Ident ident, boolean backupFirst, FlashPanel panel, boolean recovery, Ms45Tune tune, boolean full,
            AlertDialog progress, q.j_2 cancel, TextView statusLabel, ProgressBar progressBar, TextView sub) {
        this.ident = ident;
        this.backupFirst = backupFirst;
        this.panel = panel;
        this.recovery = recovery;
        this.tune = tune;
        this.full = full;
        this.progress = progress;
        this.cancel = cancel;
        this.statusLabel = statusLabel;
        this.progressBar = progressBar;
        this.sub = sub;
    }

    @Override
    public final Object b(Object obj) {
        Link link = (Link) obj;
        MainActivity activity = panel.activity;
        try {
            if (cancel.a) {
                return kotlin.Unit.INSTANCE;
            }
            // The link is moved to 115200 baud before the backup read and the writes, so both run
            // at that rate on a BMW_FAST DME.
            if (ident.mode == KwpMode.BMW_FAST) {
                link.setMode(115200, false);
            }
            activity.logMessage("MS45 " + (full ? "FULL" : "tune") + " flash" + (recovery ? " (recovery)" : "") + ", DME " + ident.partNumber);
            if (backupFirst) {
                saveBackup(link, activity);
            }
            if (cancel.a) {
                return kotlin.Unit.INSTANCE;
            }
            Ms45Flasher.Stage[] stages = Ms45Flasher.Stage.values();
            // Gets a fresh flag object and the full stage list; the checksum stage is shown with 0
            // of 0 before any checksum is computed.
            Ms45ProgressCallback report = new Ms45ProgressCallback(new q.j_2(), panel, ident, stages, statusLabel, progressBar, sub);
            report.a(Ms45Flasher.Stage.CHECKSUMS, 0, 0);
            // The return value is not used, and the same tune object goes to the flasher next, so
            // the sums must already be in the tune when it is written.
            Checksums.applyChecksums(tune);
            DmeFlasher flasher = new DmeFlasher(link, new LogLineHandler(panel, 2), ident.mode);
            flasher.progress = report::invoke;
            // On a full flash the program goes before the tune; on a tune-only flash the program
            // is not written at all.
            if (full) {
                flasher.writeProgram(tune);
            }
            flasher.writeTune(tune);
            report.a(Ms45Flasher.Stage.DONE, 1, 1);
        } catch (Exception e) {
            // sneaky rethrows the original exception unwrapped, so a checked exception leaves b()
            // as it is without being declared.
            throw Ms45FlashAction.<RuntimeException>sneaky(e);
        }
        // Reached only when every write returned without throwing.
        activity.markFlashed("MS45", ident.partNumber);
        activity.runOnUiThread(() -> {
            try {
                progress.dismiss();
            } catch (Exception ignored) {
                // The window may already be gone.
            }
            panel.flashInProgress = false;
            LogService.notifier.keepAlive(activity, "flash", false);
            activity.logMessage("MS45 flash done");
            // The message is skipped when the activity has gone, but the flag, keep-alive and
            // redraw around it still run.
            if (activity.isAlive()) {
                activity.showMessage("\u2714 MS45 flashed", full ? "The program and the tune were written and the DME accepted their signatures."
                        : "The tune was written and the DME accepted its signature.");
            }
            panel.refreshPanel();
        });
        return kotlin.Unit.INSTANCE;
    }

    /** Reads the car's 116K tune and keeps it in Backups before anything is written. */
    private void saveBackup(Link link, MainActivity activity) throws Exception {
        DmeSession session = new DmeSession(link, ident.mode, new LogLineHandler(panel, 1));
        session.state = (p.q_2) (stage, done, total) -> {
            int all = ((Number) total).intValue();
            // The product is taken as a long so it cannot overflow; for example 59392 of 118784
            // gives 5939200 / 118784 = 50%, and a total of 0 gives 0 instead of dividing by zero.
            int pct = all > 0 ? (int) (((Number) done).longValue() * 100 / all) : 0;
            String text = "Backup: " + ((Ms45Reader$Stage) stage).getLabel() + "\u2026 " + pct + "%";
            activity.runOnUiThread(() -> statusLabel.setText(text));
            return kotlin.Unit.INSTANCE;
        };
        // 118784 bytes is 116 × 1024, the 116K that goes into the file name.
        Ms45Tune backup = (Ms45Tune) session.runRead(118784, new FlashReadFunction(session, 0));
        // A backup whose parameter block fails its checksum is still saved, only marked _BADSUM in
        // its name.
        String tag = BlockChecksum.isValidBlock(backup.getParameterBlock()) ? "" : "_BADSUM";
        // An empty part number is replaced by "read" so the name never has an empty part.
        String name = ident.partNumber.isEmpty() ? "read" : ident.partNumber;
        File file = StorageManager.uniqueFile(new File(StorageManager.getBackupsDir(),
                "DME_MS45_" + StorageManager.sanitizeName(name) + "_" + MainActivity.nextLogName() + "_116K" + tag + ".bin"));
        n.m_2.s0(file, backup.data);
        activity.logMessage("MS45 backup saved: " + file.getName());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneaky(Throwable t) throws T {
        throw (T) t;
    }
}
