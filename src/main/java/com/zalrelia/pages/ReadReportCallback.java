/*
 * Runs after an MS41 read completes. It makes the read current, refreshes the Connect page and
 * sets the read status line with a tone. While the activity is alive, it also shows a report
 * dialog. The report joins label, program, tune name, size, read time, note, checksum lines, a
 * twice-read note, the record count, a verdict and a footer. It returns kotlin.Unit. If readStatus
 * is null it throws the uninitialized-property exception instead, after shared state has already
 * changed.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.ParsedBlock;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.util.List;

import app.tasks.TextHelper;

public final class ReadReportCallback implements p.a_2 {
    public final Ms41Ecu image;
    public final String readName;
    public final ConnectTunePage readScreen;
    public final String statusText;
    public final String statusLevel;
    public final String title;
    public final byte[] data;
    public final long readSeconds;
    public final String note;
    public final List checksums;
    public final ParsedBlock parsedBlock;
    public final String footer;
    public final File copyFile;

    public ReadReportCallback(Ms41Ecu ms41Image, String readName, ConnectTunePage readScreen, String statusText, String statusLevel, String title, byte[] data, long readSeconds, String note, List checksums, ParsedBlock parsedBlock, String footer, File copyFile) {
        this.image = ms41Image;
        this.readName = readName;
        this.readScreen = readScreen;
        this.statusText = statusText;
        this.statusLevel = statusLevel;
        this.title = title;
        this.data = data;
        this.readSeconds = readSeconds;
        this.note = note;
        this.checksums = checksums;
        this.parsedBlock = parsedBlock;
        this.footer = footer;
        this.copyFile = copyFile;
    }

    @Override
    public final Object a() {
        String verdict;
        // Resetting the cache, marking the image modified, registering the read and setting the
        // session all happen before the readStatus check, so they take effect even when that check
        // throws.
        AppState.resetCache();
        Ms41Ecu ms41Image = this.image;
        ms41Image.modified = true;
        AppState.setCurrentRead(ms41Image, this.readName);
        ConnectTunePage readScreen = this.readScreen;
        MainActivity mainActivity = readScreen.activity;
        mainActivity.setSession(null, this.readName);
        readScreen.showCalFile();
        readScreen.refreshCluster();
        TextView textView = readScreen.readStatus;
        if (textView != null) {
            String level = this.statusLevel;
            // BAD and WARN map to their own tones; any other level, null included, gives OK.
            Tone tone = kotlin.jvm.internal.Intrinsics.areEqual(level, "BAD") ? Tone.BAD : kotlin.jvm.internal.Intrinsics.areEqual(level, "WARN") ? Tone.WARN : Tone.OK;
            ViewFactory.setStatus(textView, this.statusText, tone);
            if (mainActivity.isAlive()) {
                AlertDialog.Builder dialogBuilder = TextHelper.titledAlertBuilder(mainActivity, this.title);
                StringBuilder sb = new StringBuilder();
                String label = ms41Image.label;
                String program = ms41Image.program;
                String programPart = program != null ? " ".concat(program) : "";
                String tuneName = ms41Image.tuneName;
                byte[] bArr = this.data;
                // Size is whole KB by integer division: for example, 32768 bytes gives 32, and
                // 1500 gives 1.
                int length = bArr.length / 1024;
                long seconds = this.readSeconds;
                String note = this.note;
                // note must not be null. A non-empty note gets a blank line after it, and an empty
                // one adds nothing.
                String notePart = note.length() > 0 ? note.concat("\n\n") : "";
                List list = this.checksums;
                ValueFormatter formatter = new ValueFormatter(23);
                // The checksum list goes to e.q_2.K0 with a newline separator and a ValueFormatter
                // built with 23.
                String checksumLines = e.q_2.K0(list, "\n", null, null, formatter, 30);
                ParsedBlock parsedBlock = this.parsedBlock;
                // This line appears only when there are no bad sums and no mismatches and at least
                // one part was read twice.
                String twiceReadPart = (parsedBlock.badSums.isEmpty() && ((List) parsedBlock.mismatches).isEmpty() && parsedBlock.twiceReadCount > 0) ? "The parts no checksum covers were read twice and match.\n\n" : "";
                Number number = ms41Image.tuneCount;
                String recordsPart;
                // The record line needs a non-null tuneCount; a null from the helper also falls
                // back to empty.
                if (number == null || (recordsPart = TextHelper.appendIntAndString("BMW programming records: ", number.intValue(), "\n\n")) == null) {
                    recordsPart = "";
                }
                // A tune id with a checksum problem blocks editing and flashing. A tune id without
                // one points to the Tune and Flash steps. With no tune id, the read is read-only,
                // and the tuneId field is quoted.
                if (ms41Image.getTuneId() != null && AppState.checksumProblem(ms41Image, this.readName) != null) {
                    verdict = "It can't be edited or flashed: this read isn't good. Read the car again.";
                } else if (ms41Image.getTuneId() != null) {
                    verdict = "Its maps are on the Tune step: change it there and save it. The Flash step writes it to the car (beta). Keep this read: it's this DME's backup.";
                } else {
                    verdict = TextHelper.appendTwoStrings("Read only: PistonLab has no maps for this MS41 software (", ms41Image.tuneId, "), so it can't flash it.");
                }
                sb.append(label);
                sb.append(programPart);
                sb.append(", tune ");
                sb.append(tuneName);
                sb.append(": ");
                sb.append(length);
                sb.append("K read in ");
                sb.append(seconds);
                TextHelper.appendFourToBuilder(sb, "s.\n\n", notePart, "Checksums:\n", checksumLines);
                TextHelper.appendFourToBuilder(sb, "\n\n", twiceReadPart, recordsPart, verdict);
                sb.append("\n\n");
                sb.append(this.footer);
                // The neutral label changes when copyFile is set. Either way, DialogClickAction2
                // mode 9 receives the page, the read name and the read bytes.
                dialogBuilder.setMessage(sb.toString()).setPositiveButton("OK", null).setNeutralButton(this.copyFile != null ? "Also export a copy…" : "Export a copy…", new DialogClickAction2(readScreen, null, this.readName, bArr, 9)).show();
            }
            return kotlin.Unit.INSTANCE;
        }
        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readStatus");
        throw null;
    }
}
