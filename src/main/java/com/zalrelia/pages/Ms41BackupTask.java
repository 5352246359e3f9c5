/*
 * Reads an MS41 DME image over the given link and writes it to a file in the backups directory. It
 * reports the result through two shared holders. b() wraps the link in a ReadOnlyGate for a
 * DmeReader and sums the layout's region lengths for the progress task. It then reads the image
 * and tries to parse it. Depending on the read result and the checksums, the file name may get a
 * tag. A tagged read sets messageHolder; only an untagged one is put in fileHolder.
 */
package com.zalrelia.pages;

import android.widget.ProgressBar;
import android.widget.TextView;

import app.tasks.StorageManager;

import com.zalrelia.MainActivity;

import java.io.File;
import java.util.Collection;

/** Reads an MS41 DME's image and saves it. A bad read is saved under a marked
 *  name and is not handed back as the backup. */
public final class Ms41BackupTask implements p.l_2 {
    public final com.zalrelia.core.UnitDescriptor dmeInfo;
    public final Ms41FlashPages session;
    public final q.n_2 messageHolder;
    public final q.n_2 fileHolder;
    public final ProgressBar progressBar;
    public final TextView statusView;

    public Ms41BackupTask(com.zalrelia.core.UnitDescriptor dmeInfo, Ms41FlashPages session, q.n_2 messageHolder, q.n_2 fileHolder, ProgressBar progressBar, TextView statusView) {
        this.dmeInfo = dmeInfo;
        this.session = session;
        this.messageHolder = messageHolder;
        this.fileHolder = fileHolder;
        this.progressBar = progressBar;
        this.statusView = statusView;
    }

    @Override
    public final Object b(Object obj) {
        com.zalrelia.core.Link link = (com.zalrelia.core.Link) obj;
        Ms41FlashPages session = this.session;
        com.zalrelia.core.DmeReader dmeReader = new com.zalrelia.core.DmeReader(new com.zalrelia.core.ReadOnlyGate(link, new StringSinkHandler(session, 0)), com.zalrelia.core.FlashProfile.ms41Layout, new StringSinkHandler(session, 1));
        // totalSize is the sum of every region length in the MS41 layout, e.g. regions of 1000 and
        // 3000 bytes give 4000; the progress task gets this total.
        int totalSize = 0;
        for (Object region : com.zalrelia.core.FlashProfile.ms41Layout.regions) {
            totalSize += ((com.zalrelia.core.ReadSpan) region).len;
        }
        q.m_2 selectionHolder = new q.m_2();
        q.n_2 stringRef = new q.n_2();
        stringRef.value = "";
        dmeReader.progress = new PageProgressTask(stringRef, selectionHolder, totalSize, session, this.progressBar, this.statusView);
        t.d_2 intProgression2 = com.zalrelia.core.Ms41Support.calibrationRange;
        com.zalrelia.core.ParsedBlock parsedBlockReadImage = com.zalrelia.core.Ms41Support.readImage(dmeReader, true, new StringSinkHandler(session, 2));
        byte[] image = parsedBlockReadImage.bytes;
        com.zalrelia.core.Ms41Ecu ms41Image = null;
        // A parse failure leaves ms41Image null, and the image then counts as having one bad
        // checksum named "tune", so without an earlier tag it gets _BADSUM.
        try {
            ms41Image = new com.zalrelia.core.Ms41Ecu(image, null);
        } catch (Exception e) {
        }
        Collection badSums = ms41Image != null ? ms41Image.getBadChecksumNames() : com.zalrelia.core.TuneUtil.singleList("tune");
        String tag = "";
        // Only one tag is used. A non-empty items list wins over non-empty values, which win over
        // bad checksums.
        if (!parsedBlockReadImage.items.isEmpty()) {
            tag = "_INCOMPLETE";
        } else if (!((Collection) parsedBlockReadImage.values).isEmpty()) {
            tag = "_BADREAD";
        } else if (!badSums.isEmpty()) {
            tag = "_BADSUM";
        }
        // The image is written even when tagged, so a bad read still lands on disk under a name
        // such as DME_MS41_<name>_<log name>_256K_BADSUM.bin.
        File file_backup = StorageManager.uniqueFile(new File(StorageManager.getBackupsDir(), "DME_MS41_" + StorageManager.sanitizeName(this.dmeInfo.name) + "_" + MainActivity.nextLogName() + "_256K" + tag + ".bin"));
        n.m_2.s0(file_backup, image);
        session.activity.logMessage("MS41 backup saved: " + file_backup.getName());
        if (tag.length() > 0) {
            // Bad read must not be available as a backup: say so.
            this.messageHolder.b = "The read wasn't good (" + w.g_2.Q(tag, "_") + "), so it can't be the backup. It's saved as " + file_backup.getName() + ".";
            return kotlin.Unit.INSTANCE;
        }
        // fileHolder is set only for an untagged read; a tagged one leaves it untouched and fills
        // messageHolder instead.
        this.fileHolder.b = file_backup;
        return kotlin.Unit.INSTANCE;
    }
}
