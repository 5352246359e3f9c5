/*
 * Finishes a tune read for one of two image kinds. It ends the read on the ConnectTunePage, writes
 * the raw bytes to a file in the backups folder, and logs either the saved path or why saving
 * failed. A null image marks the read unusable: only the page's readStatus line is set, and the
 * not-saved prompt follows only if saving failed as well. Otherwise, while the activity is alive,
 * it grades the read in a fixed priority order. The result is four strings (summary, tone name,
 * title, detail), and a backup action and a report callback are passed to
 * MainActivity.confirmReplaceTune.
 */
package com.zalrelia.pages;

import android.widget.TextView;

import app.tasks.StorageManager;
import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.HexPair;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.ParsedBlock;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

// Runs when a read finishes: saves the backup file and reports how good the read was.
public final class ReadResultTask2 implements Runnable {
    /**
     * 0 for the Ms41Ecu constructor and 1 for the MssImage one. run() treats every non-zero
     * value as the MSS path.
     */
    public final int kind;
    /**
     * Holds a ParsedBlock for kind 0 and an MssImage for kind 1. For kind 0, its items, values and
     * keys lists decide how the read is graded.
     */
    public final Object target;
    public final ConnectTunePage host;
    /**
     * A System.currentTimeMillis value, so run() subtracts it from the current time and divides by
     * 1000 to get whole seconds.
     */
    public final long startedAt;
    /**
     * This requested name goes through StorageManager.uniqueFile. The report prefers the saved
     * File's own name and falls back to this one only when saving failed.
     */
    public final String backupName;
    /**
     * Holds an Ms41Ecu when kind is 0 and the list of unread address ranges when kind is 1.
     */
    public final Object extra;
    /**
     * The raw read bytes. They are written to the backup, and their length divided by 1024 gives
     * the size shown as K.
     */
    public final byte[] bytes;

    public ReadResultTask2(ConnectTunePage connectTunePage, long startedAt, String backupName, MssImage mssImage, byte[] bytes, List list) {
        this.kind = 1;
        this.host = connectTunePage;
        this.startedAt = startedAt;
        this.backupName = backupName;
        this.target = mssImage;
        this.bytes = bytes;
        this.extra = list;
    }

    public ReadResultTask2(ParsedBlock parsedBlock, ConnectTunePage connectTunePage, long startedAt, String backupName, Ms41Ecu ms41Image, byte[] bytes) {
        this.kind = 0;
        this.target = parsedBlock;
        this.host = connectTunePage;
        this.startedAt = startedAt;
        this.backupName = backupName;
        this.extra = ms41Image;
        this.bytes = bytes;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        Object extra = this.extra;
        Object target = this.target;
        long started = this.startedAt;
        switch (kind) {
            case 0:
                ParsedBlock parsedBlock = (ParsedBlock) target;
                String name = this.backupName;
                Ms41Ecu image = (Ms41Ecu) extra;
                byte[] raw = this.bytes;
                List list = parsedBlock.items;
                Object values = parsedBlock.values;
                final ConnectTunePage connectTunePage = this.host;
                // finishRead runs before anything is decided, so every path through this branch
                // ends the read first, including a null image.
                connectTunePage.finishRead();
                final MainActivity activity = connectTunePage.activity;
                // Integer division gives whole seconds: a read taking 65,432 ms reports 65s.
                final long currentTimeMillis = (System.currentTimeMillis() - started) / 1000;
                final q.n_2 ref = new q.n_2();
                File save;
                // Any exception while saving is caught. save becomes null, and ref.b keeps the
                // exception's message, or "unknown error" if it has none, for the log line and the
                // report.
                try {
                    StorageManager storageManager = StorageManager.INSTANCE;
                    save = StorageManager.uniqueFile(new File(StorageManager.getBackupsDir(), name));
                    n.m_2.s0(save, raw);
                } catch (Exception ex) {
                    String message = ex.getMessage();
                    ref.b = message == null ? "unknown error" : message;
                    save = null;
                }
                if (save != null) {
                    TextHelper.logPair("Backup saved: ", save.getAbsolutePath(), activity);
                } else {
                    activity.logMessage("Couldn't save the backup " + name + ": " + ref.b);
                }
                // A null image stops at the BAD status line. If the file saved, nothing more is
                // shown. If it didn't, showBackupNotSaved receives the name and the raw bytes.
                if (image == null) {
                    ViewFactory viewFactory = connectTunePage.ui;
                    TextView textView = connectTunePage.readStatus;
                    if (textView == null) {
                        // readStatus must be set up before a read finishes, or this throws instead
                        // of showing the status.
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readStatus");
                        throw null;
                    }
                    Tone tone = Tone.BAD;
                    viewFactory.getClass();
                    ViewFactory.setStatus(textView, "✘ Read BAD: the tune's start (or the program's ID) didn't come back right, so this isn't a usable read. Read again.", tone);
                    if (save == null) {
                        connectTunePage.showBackupNotSaved(name, raw);
                        break;
                    }
                } else if (activity.isAlive()) {
                    String fileName = save != null ? save.getName() : null;
                    if (fileName == null) {
                        fileName = name;
                    }
                    // Without a saved file, the report text carries the error from ref.b and asks
                    // the user to export the bytes.
                    final String savedText = save != null ? "Backup saved:\n".concat(StorageManager.relativePath(save)) : "⚠ Couldn't save the backup: " + ref.b + "\nExport it now so you have a copy.";
                    final List allChecks = image.getAllChecks();
                    final ArrayList badChecksumNames = image.getBadChecksumNames();
                    int missing = 0;
                    // Each unread range adds b - a + 1 bytes, counting both ends. For example, a
                    // range from 16 to 31 adds 16, and ranges 0–15 and 32–47 together give 32.
                    for (Object range : list) {
                        t.b_2 progression = (t.d_2) range;
                        missing += (progression.b - progression.a) + 1;
                    }
                    List lines;
                    // The order matters. Unread ranges beat disagreeing re-reads, which beat
                    // checksum mismatches, and only a read clear of all three gets OK.
                    if (!list.isEmpty()) {
                        String[] parts = new String[4];
                        parts[0] = TextHelper.appendNumber("⚠ Read INCOMPLETE: ", missing, " bytes couldn't be read (left as FF). Read again.");
                        parts[1] = "BAD";
                        parts[2] = "Read INCOMPLETE ⚠";
                        Object[] formatArgs = new Object[1];
                        formatArgs[0] = Integer.valueOf(((t.d_2) e.q_2.G0(list)).a);
                        // %05X pads the address to at least five upper-case hex digits, so an
                        // address of 4096 shows as 0x01000.
                        parts[3] = String.format(TextHelper.appendNumber("⚠ The DME didn't hand over ", missing, " bytes (first at 0x%05X). Those parts of the file are just FF. Check the cable / Wi-Fi and read again."), Arrays.copyOf(formatArgs, 1));
                        lines = e.o.n0(parts);
                    } else if (!((Collection) values).isEmpty()) {
                        lines = e.o.n0(new String[]{"✘ Read BAD: the DME gave different bytes for the same place. Read again.", "BAD", "Read BAD ✘", String.format("✘ Parts of this read were read again to check, and the DME gave different bytes each time (first at 0x%05X). The read can't be trusted. Check the cable / Wi-Fi and read again.", Arrays.copyOf(new Object[]{Integer.valueOf(((t.d_2) e.q_2.G0((List) values)).a)}, 1))});
                    } else if (!badChecksumNames.isEmpty()) {
                        String[] warnParts = new String[4];
                        warnParts[0] = "⚠ Read " + (raw.length / 1024) + "K in " + currentTimeMillis + "s. Checksums don't match (" + e.q_2.K0(badChecksumNames, null, null, null, null, 63) + ").";
                        warnParts[1] = "WARN";
                        warnParts[2] = "Read complete ⚠";
                        warnParts[3] = TextHelper.appendTwoStrings("⚠ Checksums don't match (", e.q_2.K0(badChecksumNames, null, null, null, null, 63), "). That part was read twice and came back the same, so it's what's on the DME: the tune may have been changed without fixing them.");
                        lines = e.o.n0(warnParts);
                    } else {
                        String[] okParts = new String[4];
                        // The size is shown in units of 1024 bytes, so 524,288 bytes gives 512K.
                        int length = raw.length / 1024;
                        String checksumText = image.summarizeChecksums();
                        okParts[0] = TextHelper.appendToBuilderTwo(new StringBuilder("✔ Read ").append(length).append("K in ").append(currentTimeMillis), "s. ", checksumText);
                        okParts[1] = "OK";
                        okParts[2] = "Read complete ✔";
                        // The detail stays empty unless parsedBlock.keys has entries, in which
                        // case it shows the note about a wrong first answer caught by re-reading.
                        okParts[3] = ((Collection) parsedBlock.keys).isEmpty() ? "" : "One answer from the DME was wrong the first time. Reading it again caught it, and two more reads agreed on the right bytes.";
                        lines = e.o.n0(okParts);
                    }
                    final String summary = (String) lines.get(0);
                    final String toneName = (String) lines.get(1);
                    final String title = (String) lines.get(2);
                    final String detail = (String) lines.get(3);
                    // ReadBackupAction gets 1 here and 0 on the MSS path. The report callback also
                    // receives the ParsedBlock and every check from getAllChecks.
                    activity.confirmReplaceTune(new ReadBackupAction(connectTunePage, save, raw, currentTimeMillis, ref, name, 1), new ReadReportCallback(image, fileName, connectTunePage, summary, toneName, title, raw, currentTimeMillis, detail, allChecks, parsedBlock, savedText, save));
                    break;
                }
                break;
            // The MSS path mirrors kind 0 with two differences: it has no re-read disagreement
            // check, and any checksum mismatch makes the read BAD instead of WARN.
            default:
                String name2 = this.backupName;
                MssImage mssImage = (MssImage) target;
                byte[] raw2 = this.bytes;
                List list2 = (List) extra;
                final ConnectTunePage connectTunePage2 = this.host;
                // As in kind 0, finishRead runs before the save, the grading or the null-image
                // check.
                connectTunePage2.finishRead();
                final MainActivity activity2 = connectTunePage2.activity;
                final long currentTimeMillis2 = (System.currentTimeMillis() - started) / 1000;
                final q.n_2 ref2 = new q.n_2();
                File save2;
                try {
                    StorageManager storageManager2 = StorageManager.INSTANCE;
                    save2 = StorageManager.uniqueFile(new File(StorageManager.getBackupsDir(), name2));
                    n.m_2.s0(save2, raw2);
                } catch (Exception ex) {
                    String message2 = ex.getMessage();
                    ref2.b = message2 == null ? "unknown error" : message2;
                    save2 = null;
                }
                if (save2 != null) {
                    TextHelper.logPair("Backup saved: ", save2.getAbsolutePath(), activity2);
                } else {
                    activity2.logMessage("Couldn't save the backup " + name2 + ": " + ref2.b);
                }
                if (mssImage == null) {
                    ViewFactory viewFactory2 = connectTunePage2.ui;
                    TextView textView2 = connectTunePage2.readStatus;
                    if (textView2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readStatus");
                        throw null;
                    }
                    Tone tone2 = Tone.BAD;
                    viewFactory2.getClass();
                    ViewFactory.setStatus(textView2, "✘ Read BAD: the DME's software ID didn't come back right, so this isn't a usable read. Read again.", tone2);
                    if (save2 == null) {
                        connectTunePage2.showBackupNotSaved(name2, raw2);
                        break;
                    }
                } else if (activity2.isAlive()) {
                    String fileName2 = save2 != null ? save2.getName() : null;
                    if (fileName2 == null) {
                        fileName2 = name2;
                    }
                    final String savedText2 = save2 != null ? "Backup saved:\n".concat(StorageManager.relativePath(save2)) : "⚠ Couldn't save the backup: " + ref2.b + "\nExport it now so you have a copy.";
                    // A checksum fails when its HexPair.isMatch() returns false, and failedNames
                    // collects the labels of those checksums in list order.
                    List checksums = mssImage.getChecksums();
                    ArrayList failed = new ArrayList();
                    for (Object check : checksums) {
                        if (!((HexPair) check).isMatch()) {
                            failed.add(check);
                        }
                    }
                    ArrayList failedNames = new ArrayList(e.s.v0(failed));
                    for (Object bad : failed) {
                        failedNames.add(((HexPair) bad).label);
                    }
                    int missing2 = 0;
                    for (Object range : list2) {
                        t.b_2 progression2 = (t.d_2) range;
                        missing2 += (progression2.b - progression2.a) + 1;
                    }
                    final ConnectTunePage host2 = connectTunePage2;
                    final MssImage mssImage2 = mssImage;
                    List lines2;
                    if (!list2.isEmpty()) {
                        String[] parts2 = new String[4];
                        parts2[0] = TextHelper.appendNumber("⚠ Read INCOMPLETE: ", missing2, " bytes couldn't be read (left as FF). Read again.");
                        parts2[1] = "BAD";
                        parts2[2] = "Read INCOMPLETE ⚠";
                        Object[] formatArgs2 = new Object[1];
                        formatArgs2[0] = Integer.valueOf(((t.d_2) e.q_2.G0(list2)).a);
                        parts2[3] = String.format(TextHelper.appendNumber("⚠ The DME didn't hand over ", missing2, " bytes (first at 0x%05X). Those parts of the file are just FF. Check the cable / Wi-Fi and read again."), Arrays.copyOf(formatArgs2, 1));
                        lines2 = e.o.n0(parts2);
                    } else if (!failedNames.isEmpty()) {
                        // Any failed checksum is fatal here, and both texts list the failed labels
                        // through e.q_2.K0.
                        lines2 = e.o.n0(new String[]{TextHelper.appendTwoStrings("✘ Read BAD: checksums don't match (", e.q_2.K0(failedNames, null, null, null, null, 63), "). Read again."), "BAD", "Read BAD ✘", TextHelper.appendTwoStrings("✘ This read's checksums don't match what's in it (", e.q_2.K0(failedNames, null, null, null, null, 63), "). A DME's own flash always matches, so the read is damaged. Read again.")});
                    } else {
                        // The detail is empty on success, and the summary ends with
                        // mssImage.checksumSummary().
                        lines2 = e.o.n0(new String[]{TextHelper.appendToBuilderTwo(new StringBuilder("✔ Read ").append(raw2.length / 1024).append("K in ").append(currentTimeMillis2), "s. ", mssImage.checksumSummary()), "OK", "Read complete ✔", ""});
                    }
                    final String summary2 = (String) lines2.get(0);
                    final String toneName2 = (String) lines2.get(1);
                    final String title2 = (String) lines2.get(2);
                    final String detail2 = (String) lines2.get(3);
                    // The report callback receives the full checksum list, passing and failing
                    // entries alike, along with the saved text and File.
                    activity2.confirmReplaceTune(new ReadBackupAction(connectTunePage2, save2, raw2, currentTimeMillis2, ref2, name2, 0), new ReadResultTask3(mssImage2, fileName2, host2, summary2, toneName2, title2, raw2, currentTimeMillis2, detail2, checksums, savedText2, save2));
                    break;
                }
                break;
        }
    }
}
