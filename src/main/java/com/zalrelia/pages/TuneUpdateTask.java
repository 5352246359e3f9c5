/*
 * Runnable that runs after a tune read ends and decides what to do with the bytes. A failed read
 * (null data) only sets a warning status. When a calibration update is pending for an MS43 layout,
 * the read must be clean and saved to Backups before anything else. A clean read then either goes
 * to startUpdate or, when the page's busy flag is set, searches saved backups for the car's
 * original tune so its changes can be carried over. Any other read is saved, parsed as an MS42 or
 * MS43 tune and offered through confirmReplaceTune.
 */
package com.zalrelia.pages;

import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.NamedStamp;
import com.zalrelia.core.ChecksumResult;
import com.zalrelia.core.DataBlock;
import com.zalrelia.core.EcuProfile;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.FlashProfile;
import com.zalrelia.core.KeyComparator;
import com.zalrelia.core.KnownStockTunes;
import com.zalrelia.core.TuneChecksums;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import app.tasks.FlashHelpers;
import app.tasks.MultiLambda;
import app.tasks.StorageManager;
import app.tasks.TextHelper;

import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class TuneUpdateTask implements Runnable {
    public final ConnectTunePage owner;
    public final byte[] data;
    public final String fileName;
    public final boolean needsBackup;
    public final FlashProfile variant;
    public final List sections;
    public final long startTime;

    public TuneUpdateTask(ConnectTunePage owner, byte[] data, String fileName, boolean needsBackup, FlashProfile variant, List sections, long startTime) {
        this.owner = owner;
        this.data = data;
        this.fileName = fileName;
        this.needsBackup = needsBackup;
        this.variant = variant;
        this.sections = sections;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        try {
            ConnectTunePage page = this.owner;
            // finishRead runs first, whatever the outcome.
            page.finishRead();
            MainActivity activityRef = page.activity;
            Object pending = page.selectedCal;
            // The pending calibration is taken and cleared at the start, so it is used only once,
            // even when this run stops on a failed read.
            page.selectedCal = null;
            byte[] byArray = this.data;
            String str = this.fileName;
            if (byArray == null) {
                TextView statusView = page.readStatus;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readStatus");
                    throw null;
                }
                // When data is null, fileName carries the failure text; a pending update changes
                // the wording to say nothing was written.
                String text = pending != null ? TextHelper.appendTwo("Update stopped, nothing was written. The backup read failed: ", str) : TextHelper.appendTwo("Read failed: ", str);
                ViewFactory.setStatus(statusView, text, Tone.WARN);
                return;
            }
            boolean needsBackup = this.needsBackup;
            FlashProfile variant = this.variant;
            List sections = this.sections;
            // The clean-backup path needs a pending update, needsBackup and ms43Layout together;
            // otherwise, or when the read is not clean, control falls through to the normal
            // save-and-review path.
            if (pending != null && needsBackup && Intrinsics.areEqual(variant, FlashProfile.ms43Layout)) {
                // Breaking out of this labelled block marks the read as not clean and jumps to the
                // log line just after it; a pending update then still goes through the normal
                // path.
                cleanRead: {
                    for (Object section : sections) {
                        if (((t.d_2) section).b >= 65536) {
                            break cleanRead;
                        }
                    }
                    ArrayList allBlocks = TuneChecksums.readAllBlocks(new TuneData2(byArray));
                    int blockCount = allBlocks.size();
                    for (int i = 0; i < blockCount; i++) {
                        ChecksumResult result = (ChecksumResult) allBlocks.get(i);
                        // A bad checksum is tolerated only for the block at the boot block's
                        // descriptor address; any other invalid block disqualifies the read.
                        if (!result.isValid() && !Intrinsics.areEqual(result.block, TuneChecksums.bootBlock.descriptorAddr)) {
                            break cleanRead;
                        }
                    }
                    File backup;
                    try {
                        backup = StorageManager.uniqueFile(new File(StorageManager.getBackupsDir(), str));
                        FilesKt.writeBytes(backup, byArray);
                    } catch (Exception ignored) {
                        backup = null;
                    }
                    // Here a failed save stops the update, whereas the normal path below carries
                    // on without a backup.
                    if (backup == null) {
                        TextView statusView = page.readStatus;
                        if (statusView == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("readStatus");
                            throw null;
                        }
                        ViewFactory.setStatus(statusView, "Update stopped, nothing was written: couldn't save the backup.", Tone.WARN);
                        page.showBackupNotSaved(str, byArray);
                        return;
                    }
                    TextHelper.logPair("Backup saved: ", backup.getAbsolutePath(), activityRef);
                    // busy is read and cleared in one step, so the carry-over path runs once for
                    // each time the flag is set.
                    boolean portTune = page.busy;
                    page.busy = false;
                    if (portTune) {
                        DmeConnectCallback assets = page.refreshTask;
                        // Tune area: the last 64K of the 512K read
                        byte[] fileBytes = e.o.r0(458752, 524288, byArray);
                        // The version loses a leading "ca" and a trailing ".DAT", e.g.
                        // "ca1234.DAT" gives "1234", which names the table-map asset below.
                        String calibration = StringsKt.removeSuffix(StringsKt.removePrefix(new TuneData2(byArray).getVersion(), "ca"), ".DAT");
                        // The first 8 bytes of the tune area are decoded as ASCII, and the loop
                        // keeps only '!' through '~', so spaces and non-printing padding drop out
                        // of the reported id.
                        String rawId = new String(fileBytes, 0, 8, Charsets.US_ASCII);
                        StringBuilder stringBuilder = new StringBuilder();
                        int length = rawId.length();
                        for (int i = 0; i < length; i++) {
                            char c = rawId.charAt(i);
                            if ('!' <= c && c < '\u007f') {
                                stringBuilder.append(c);
                            }
                        }
                        String reported = stringBuilder.toString();
                        // complete is the shared exit for every carry-over outcome that ends in a
                        // message rather than the original-tune dialog.
                        MultiLambda complete = new MultiLambda(page, byArray, pending, 15);
                        EcuProfile portMap;
                        ViewFactory stockIds;
                        try {
                            byte[] json = (byte[]) assets.accept("tuneport/ms43_" + calibration + "_430069.json");
                            portMap = TuneUtil.parseCalibrationMap(new String(json, Charsets.UTF_8));
                            stockIds = null;
                        } catch (Exception ex) {
                            activityRef.logMessage("430069 update: tune port data missing or damaged (" + calibration + "): " + ex.getMessage());
                            complete.invoke("VaneWorks couldn't load its list of tables for " + calibration + " \u2192 430069, so it can't carry your tune over.");
                            return;
                        }
                        // The stock-id list is optional: if it fails to load, stockIds stays null
                        // and the stock check is skipped.
                        try {
                            byte[] json = (byte[]) assets.accept("tuneport/ms43_stock_ids.json");
                            stockIds = FlashHelpers.parseSwitchMap(new String(json, Charsets.UTF_8));
                        } catch (Exception ignored) {
                        }
                        // Only a definite MATCHES ends here; a null list or any other result goes
                        // on to the backup search.
                        if ((stockIds != null ? stockIds.check(fileBytes) : null) == KnownStockTunes.Check.MATCHES) {
                            activityRef.logMessage(TextHelper.joinFive("430069 update: the car runs BMW's stock tune (", reported, ", ", calibration, "): nothing to carry over"));
                            complete.invoke("The car runs BMW's stock tune for calibration " + reported + ": there are no changes to carry over.");
                            return;
                        }
                        File[] files = StorageManager.getBackupsDir().listFiles();
                        // listFiles returns null when the folder can't be listed, which is treated
                        // as an empty folder.
                        if (files == null) {
                            files = new File[0];
                        }
                        ArrayList candidates = new ArrayList<>();
                        for (File candidate : files) {
                            // The backup just written is excluded, and only files of exactly 65536
                            // or 524288 bytes are kept.
                            if (candidate.isFile() && !candidate.equals(backup) && (candidate.length() == 65536L || candidate.length() == 524288L)) {
                                candidates.add(candidate);
                            }
                        }
                        ArrayList backups = new ArrayList<>();
                        int candidateCount = candidates.size();
                        for (int i = 0; i < candidateCount; i++) {
                            File candidate = (File) candidates.get(i);
                            NamedStamp entry;
                            try {
                                byte[] bytes = FilesKt.readBytes(candidate);
                                String name = candidate.getName();
                                long lastModified = candidate.lastModified();
                                // Full 512K reads are cut to the same range as fileBytes, so each
                                // entry compares like for like with the car's tune.
                                if (bytes.length == 524288) {
                                    bytes = e.o.r0(458752, 524288, bytes);
                                }
                                entry = new NamedStamp(name, lastModified, bytes);
                            } catch (Exception ignored) {
                                entry = null;
                            }
                            if (entry != null) {
                                backups.add(entry);
                            }
                        }
                        ArrayList originals = new ArrayList<>();
                        int backupCount = backups.size();
                        for (int i = 0; i < backupCount; i++) {
                            NamedStamp entry = (NamedStamp) backups.get(i);
                            byte[] backupData = entry.data;
                            String reject;
                            // Bytes 64 to 75 are compared as the software variant, then bytes 0 to
                            // 7 as the calibration; a backup must match both, pass every checksum
                            // (with no boot-block exception) and differ from the car's tune.
                            if (fileBytes.length == 65536 && backupData.length == 65536) {
                                String carVariant = new String(fileBytes, 64, 12, Charsets.US_ASCII);
                                String origVariant = new String(backupData, 64, 12, Charsets.US_ASCII);
                                if (!carVariant.equals(origVariant)) {
                                    reject = TextHelper.joinFive("The original tune is software ", StringsKt.trim(origVariant).toString(), ", the car runs ", StringsKt.trim(carVariant).toString(), ". It has to be the car's own original tune.");
                                } else {
                                    String carCal = new String(fileBytes, 0, 8, Charsets.US_ASCII);
                                    String origCal = new String(backupData, 0, 8, Charsets.US_ASCII);
                                    if (!carCal.equals(origCal)) {
                                        reject = TextHelper.joinFive("The original tune is calibration ", origCal, ", the car's tune is ", carCal, ". That isn't this car's original tune, so VaneWorks can't tell what you changed.");
                                    } else {
                                        byte[] copy = Arrays.copyOf(backupData, backupData.length);
                                        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
                                        ArrayList allChecksums = TuneChecksums.readAllBlocks(new TuneData2(copy));
                                        reject = null;
                                        int checksumCount = allChecksums.size();
                                        for (int j = 0; j < checksumCount; j++) {
                                            if (!((ChecksumResult) allChecksums.get(j)).isValid()) {
                                                reject = "The original tune's checksums don't match: it isn't a clean original.";
                                                break;
                                            }
                                        }
                                        if (reject == null) {
                                            reject = Arrays.equals(fileBytes, backupData)
                                                    ? "The car's tune is the same as the original: there are no changes to carry over."
                                                    : null;
                                        }
                                    }
                                }
                            } else {
                                reject = "The original tune has to be a whole MS43 tune (64K, or a full 512K read).";
                            }
                            // reject works only as a filter here; its texts are never shown or
                            // logged by this method.
                            if (reject == null) {
                                originals.add(entry);
                            }
                        }
                        // Accepted originals are ordered with KeyComparator(3), and the first one
                        // is passed to the dialog as the preselected entry.
                        List commonRegions = CollectionsKt.sortedWith(originals, new KeyComparator(3));
                        int sameAsCar = 0;
                        for (int i = 0; i < backupCount; i++) {
                            // sameAsCar counts every readable backup, not just accepted ones, that
                            // equals the car's tune; the overflow check cannot fire, since the
                            // count is bounded by an int list size.
                            if (Arrays.equals(((NamedStamp) backups.get(i)).data, fileBytes) && ++sameAsCar < 0) {
                                CollectionsKt.throwCountOverflow();
                                throw null;
                            }
                        }
                        if (commonRegions.isEmpty()) {
                            activityRef.logMessage(TextHelper.buildFiveParts("430069 update: no original tune (calibration ", reported, ", ", calibration, ") in Backups (").append(sameAsCar).append(" backups hold the car's tune as it is now), can't carry the tune over").toString());
                            String intro;
                            String outro;
                            // If some backup matched the car's tune, the user is told a pre-tune
                            // read is needed; otherwise that no original exists.
                            if (sameAsCar > 0) {
                                intro = "Every backup of this car (software ";
                                outro = ") holds the same tune as the car has now, so VaneWorks can't see any changes to carry over. It needs a backup read before the car was tuned.";
                            } else {
                                intro = "To carry your changes over, VaneWorks needs this car's original tune: a backup read before it was tuned (software ";
                                outro = ") in the Backups folder. There isn't one.";
                            }
                            complete.invoke(TextHelper.joinFive(intro, calibration, ", calibration ", reported, outro));
                            return;
                        }
                        page.showOriginalTuneDialog(byArray, (DataBlock) pending, fileBytes, portMap, stockIds, commonRegions, (NamedStamp) CollectionsKt.first(commonRegions));
                        return;
                    }
                    // With the busy flag clear, a clean read that has been saved goes straight to
                    // the update, with no carry-over data.
                    page.startUpdate(byArray, (DataBlock) pending, null);
                    return;
                }
                activityRef.logMessage("430069 update: the backup read wasn't clean, update stopped");
            }
            // Whole seconds from startTime to this point, e.g. 95400 ms gives 95.
            long elapsedSeconds = (System.currentTimeMillis() - this.startTime) / 1000;
            // The holder's b carries the save error into the log line, the summary and
            // ReadBackupAction.
            q.n_2 errorMessage = new q.n_2();
            File backupFile;
            try {
                backupFile = StorageManager.uniqueFile(new File(StorageManager.getBackupsDir(), str));
                FilesKt.writeBytes(backupFile, byArray);
            } catch (Exception ex) {
                String message = ex.getMessage();
                errorMessage.b = message == null ? "unknown error" : message;
                backupFile = null;
            }
            // On this path a failed save does not stop anything; the tune is still offered and the
            // summary asks the user to export it.
            if (backupFile != null) {
                TextHelper.logPair("Backup saved: ", backupFile.getAbsolutePath(), activityRef);
            } else {
                activityRef.logMessage("Couldn't save the backup " + str + ": " + errorMessage.b);
            }
            TuneData2 tune2;
            try {
                // ms42Layout reads use Ms42TuneFile and every other layout uses TuneData2; a parse
                // error ends the run with a warning status.
                if (Intrinsics.areEqual(variant, FlashProfile.ms42Layout)) {
                    tune2 = new Ms42TuneFile(byArray);
                } else {
                    tune2 = new TuneData2(byArray);
                }
            } catch (Exception ex) {
                TextView statusView = page.readStatus;
                if (statusView == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("readStatus");
                    throw null;
                }
                String message = ex.getMessage();
                String text = "Read failed: ".concat(message == null ? "unknown problem" : message);
                ViewFactory.setStatus(statusView, text, Tone.WARN);
                return;
            }
            // The parsed tune is marked dirty and given the unread sections before it is handed to
            // ReadResultTask.
            tune2.dirty = true;
            tune2.unreadRanges = sections;
            String summary;
            if (backupFile != null) {
                summary = "Backup saved:\n".concat(StorageManager.relativePath(backupFile));
            } else {
                summary = "\u26a0 Couldn't save the backup: " + errorMessage.b + "\nExport it now so you have a copy.";
            }
            // Nothing is shown once the activity is gone; the backup has already been written by
            // then.
            if (activityRef.isAlive()) {
                activityRef.confirmReplaceTune(new ReadBackupAction(page, backupFile, byArray, elapsedSeconds, errorMessage, str, 2), new ReadResultTask(page, tune2, str, sections, needsBackup, byArray, elapsedSeconds, variant, summary, backupFile));
            }
        } catch (Throwable th) {
            // Any Throwable, checked or not, is rethrown unchanged, because run() cannot declare
            // checked exceptions.
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Erasure makes the cast to T a no-op, so the original Throwable is thrown as it is; the
     * RuntimeException return type only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable in) throws T {
        throw (T) in;
    }
}
