/*
 * Finishes a tune read from the DME: it loads the data into the session and screen, checks every
 * block's checksum, and reports one verdict. The verdict goes to the status line and, if the
 * activity is still alive, to a dialog. Unread byte ranges and checksum mismatches that lie only
 * in the bootloader still pass; anything else is reported as blocking a flash. The dialog also
 * offers to export the read bytes.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.TextView;

import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.ChecksumResult;
import com.zalrelia.core.FlashProfile;
import com.zalrelia.core.TuneChecksums;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class ReadResultTask implements p.a_2 {
    public final ConnectTunePage screen;
    public final TuneData2 data;
    public final String name;
    public final List pieces;
    public final boolean fullRead;
    public final byte[] prefix;
    public final long seconds;
    public final FlashProfile expected;
    public final String tuneNote;
    public final File file;

    public ReadResultTask(ConnectTunePage readScreen, TuneData2 tuneData2, String str, List list, boolean z, byte[] bArr, long j, FlashProfile flashProfile, String str2, File file) {
        this.screen = readScreen;
        this.data = tuneData2;
        this.name = str;
        this.pieces = list;
        this.fullRead = z;
        this.prefix = bArr;
        this.seconds = j;
        this.expected = flashProfile;
        this.tuneNote = str2;
        this.file = file;
    }

    /**
     * The session and screen are updated before any check, so even a read judged bad stays loaded;
     * only the verdict text and tone differ.
     */
    @Override
    public final Object a() {
        List list;
        AppState.resetCache();
        ConnectTunePage screen = this.screen;
        MainActivity mainActivity = screen.activity;
        TuneData2 data = this.data;
        String name = this.name;
        mainActivity.setSession(data, name);
        screen.showLoadedFile(data, name);
        screen.refreshCluster();
        ArrayList checkAllBlocks = TuneChecksums.readAllBlocks(data);
        ArrayList arrayList = new ArrayList<>();
        for (Object obj : checkAllBlocks) {
            if (!((ChecksumResult) obj).isValid()) {
                arrayList.add(obj);
            }
        }
        // Collects the names of failing blocks. The next filter removes the boot block, leaving
        // only the failures that count against the read.
        ArrayList arrayList2 = new ArrayList<>(e.s.v0(arrayList));
        for (Object obj2 : arrayList) {
            arrayList2.add(((ChecksumResult) obj2).block);
        }
        List directed = arrayList2;
        ArrayList arrayList3 = new ArrayList<>();
        for (Object obj3 : directed) {
            if (!kotlin.jvm.internal.Intrinsics.areEqual((String) obj3, TuneChecksums.bootBlock.name)) {
                arrayList3.add(obj3);
            }
        }
        List directed2 = arrayList3;
        List pieces = this.pieces;
        Iterator iterator = pieces.iterator();
        int i = 0;
        while (iterator.hasNext()) {
            t.b_2 range = (t.d_2) iterator.next();
            // Ranges are counted inclusively, so a piece from 0x100 to 0x1FF adds 256 bytes.
            i += range.b - range.a + 1;
        }
        boolean z = this.fullRead;
        // on a full read, gaps that all lie below 0x10000 are only in the bootloader
        boolean onlyBootMissing;
        // With an empty pieces list the loop never runs and the flag stays true. That case still
        // falls through to the checksum branches, since every gap branch needs a non-empty list.
        if (z) {
            onlyBootMissing = true;
            for (Object piece : pieces) {
                if (((t.d_2) piece).b >= 65536) {
                    onlyBootMissing = false;
                    break;
                }
            }
        } else {
            onlyBootMissing = false;
        }
        byte[] prefix = this.prefix;
        long j = this.seconds;
        // Branches are checked in order of severity. The order is: gaps outside the boot area,
        // then non-boot checksum failures, then boot-only gaps, then a boot-only checksum
        // mismatch, then a clean read. Each branch yields four strings in order: status text, a
        // BAD or OK tag, a dialog title and detail text.
        if (!pieces.isEmpty() && !onlyBootMissing) {
            // %05X prints the start of the chosen gap as five upper-case hex digits, so 40960
            // becomes 0x0A000.
            list = e.o.n0(new String[]{"⚠ Read INCOMPLETE: " + i + " bytes couldn't be read (left as FF). Flashing it is blocked, read again.", "BAD", "Read INCOMPLETE ⚠", String.format("⚠ The DME didn't hand over " + i + " bytes (first at 0x%05X). Those parts of the file are just FF, so this read can't be flashed. Check the cable / Wi-Fi and read again.", Arrays.copyOf(new Object[]{Integer.valueOf(((t.d_2) e.q_2.G0(pieces)).a)}, 1))});
        } else if (!directed2.isEmpty()) {
            list = e.o.n0(new String[]{"✘ Read BAD: checksums don't match (" + e.q_2.K0(directed2, null, null, null, null, 63) + "). Flashing it is blocked, read again.", "BAD", "Read BAD ✘", "✘ This read's checksums don't match what's in it (" + e.q_2.K0(directed2, null, null, null, null, 63) + "). A DME's own flash always matches, so the read is damaged: it won't be fixed up or flashed. Read again."});
        } else if (!pieces.isEmpty()) {
            list = e.o.n0(new String[]{"✔ Read " + (prefix.length / 1024) + "K in " + j + "s. The bootloader part couldn't be read (it's never flashed, so the rest is fine).", "OK", "Read complete ✔", "The DME didn't hand over " + i + " bytes of the bootloader (left as FF). The bootloader is never flashed, so the program and tune in this read are fine to use."});
        } else if (!directed.isEmpty()) {
            list = e.o.n0(new String[]{"✔ Read " + (prefix.length / 1024) + "K in " + j + "s. Program and tune checksums OK (boot CRC doesn't match, it's never flashed).", "OK", "Read complete ✔", "Program and tune checksums all match. The bootloader's checksum doesn't, but the bootloader is never flashed."});
        } else {
            list = e.o.n0(new String[]{"✔ Read " + (prefix.length / 1024) + "K in " + j + "s. Checksums OK", "OK", "Read complete ✔", ""});
        }
        String str = (String) list.get(0);
        String str2 = (String) list.get(1);
        String str3 = (String) list.get(2);
        String infoText = (String) list.get(3);
        ViewFactory viewFactory = screen.ui;
        TextView textView = screen.readStatus;
        if (textView == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("readStatus");
            throw null;
        }
        // Only the exact tag BAD gives the bad tone; every other tag is shown as OK.
        Tone tone = kotlin.jvm.internal.Intrinsics.areEqual(str2, "BAD") ? Tone.BAD : Tone.OK;
        viewFactory.getClass();
        ViewFactory.setStatus(textView, str, tone);
        // The status line is set even when the activity is gone; only the dialog is skipped then.
        if (mainActivity.isAlive()) {
            AlertDialog.Builder builder = TextHelper.titledAlertBuilder(mainActivity, str3);
            // Size is shown in whole units of 1024 bytes by integer division, so 524288 bytes
            // shows as 512K and 1023 bytes as 0K.
            int length = prefix.length / 1024;
            // Empty detail text, as on a clean read, adds nothing instead of a blank paragraph.
            String concat = infoText.length() > 0 ? infoText.concat("\n\n") : "";
            String str5 = "";
            // The cable-backup warning is added only on a full read whose expected profile equals
            // ms42Layout.
            if (z && kotlin.jvm.internal.Intrinsics.areEqual(this.expected, FlashProfile.ms42Layout)) {
                str5 = "This is a cable (OBD) backup. Never write it with a boot-mode tool: the DME's key area isn't in it and would be lost.\n\n";
            }
            File file = this.file;
            // The neutral button label changes when a file is present, but both labels route to
            // the same DialogClickAction2 with mode 9 and the read bytes.
            builder.setMessage(length + "K read in " + j + "s and loaded into the Tune step.\n\n" + concat + str5 + this.tuneNote).setPositiveButton("OK", null).setNeutralButton(file != null ? "Also export a copy…" : "Export a copy…", new DialogClickAction2(screen, file, name, prefix, 9)).show();
        }
        return kotlin.Unit.INSTANCE;
    }
}
