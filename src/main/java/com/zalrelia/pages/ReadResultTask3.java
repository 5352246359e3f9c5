/*
 * Applies the outcome of a read on the UI side: it stores the read image, its name and a copy of
 * its bytes in TuneUtil's shared fields, refreshes the ConnectTunePage and sets its status line.
 * When the activity's isAlive reports true it then shows a summary dialog with identity, size,
 * timing, checksums and a note on what can be done with this DME type. The dialog's neutral button
 * hands the page, name and read bytes to DialogClickAction2. All fields are captured at
 * construction and read once in a().
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.Tone;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import app.tasks.TextHelper;

public final class ReadResultTask3 implements p.a_2 {
    public final MssImage result;
    public final String name;
    public final ConnectTunePage screen;
    public final String status;
    public final String tone;
    public final String details;
    public final byte[] data;
    public final long elapsed;
    public final String text;
    public final List checksums;
    public final String extra;
    public final File exported;

    public ReadResultTask3(MssImage mssImage, String str, ConnectTunePage readScreen, String str2, String str3, String str4, byte[] bArr, long j, String str5, List list, String str6, File file) {
        this.result = mssImage;
        this.name = str;
        this.screen = readScreen;
        this.status = str2;
        this.tone = str3;
        this.details = str4;
        this.data = bArr;
        this.elapsed = j;
        this.text = str5;
        this.checksums = list;
        this.extra = str6;
        this.exported = file;
    }

    @Override // p.a_2
    public final Object a() {
        AppState.resetCache();
        String str = this.name;
        MssImage mssImage = this.result;
        // clearRead runs only when there is an image; the shared fields below are overwritten even
        // when it is null.
        if (mssImage != null) {
            AppState.clearRead();
        }
        TuneUtil.loadedTune = mssImage;
        TuneUtil.defaultText = str;
        byte[] bytes;
        byte[] copy;
        // TuneUtil.buffer gets its own copy, so writes to it do not change the image's bytes; with
        // no image or no bytes it is null.
        if (mssImage != null && (bytes = mssImage.bytes) != null) {
            copy = Arrays.copyOf(bytes, bytes.length);
        } else {
            copy = null;
        }
        TuneUtil.buffer = copy;
        ConnectTunePage readScreen = this.screen;
        MainActivity mainActivity = readScreen.activity;
        mainActivity.setSession(null, str);
        readScreen.showMss54File();
        readScreen.refreshCluster();
        TextView textView = readScreen.readStatus;
        // Only the exact string "BAD" gives the bad tone; any other value, null included, shows as
        // OK.
        Tone tone = kotlin.jvm.internal.Intrinsics.areEqual(this.tone, "BAD") ? Tone.BAD : Tone.OK;
        ViewFactory.setStatus(textView, this.status, tone);
        if (mainActivity.isAlive()) {
            AlertDialog.Builder builder = TextHelper.titledAlertBuilder(mainActivity, this.details);
            String dmeType = mssImage.variant;
            String readId = mssImage.readId();
            // Characters 12 to 15 of idText form the four-character part number.
            String partNumber = mssImage.idText.substring(12, 16);
            byte[] data = this.data;
            // Whole kilobytes by integer division: 524288 bytes print as 512K, and 1500 bytes as
            // 1K.
            int kilobytes = data.length / 1024;
            String text = this.text;
            // Non-empty text gets a blank line after it; empty text adds nothing.
            String intro = text.length() > 0 ? text.concat("\n\n") : "";
            ValueFormatter formatter = new ValueFormatter(21);
            String checksumList = e.q_2.K0(this.checksums, "\n", null, null, formatter, 30);
            // Three notes: MSS54 with a known id, MSS54 without one, and any other DME type, which
            // is named as read only.
            String note = kotlin.jvm.internal.Intrinsics.areEqual(dmeType, "MSS54") && mssImage.getKnownId() != null
                    ? "Maps and tuning modules are on the Tune step (beta). M3 flashing (tune only) is in beta.\n\n"
                    : kotlin.jvm.internal.Intrinsics.areEqual(dmeType, "MSS54")
                    ? TextHelper.appendTwoStrings("No built-in maps for ", mssImage.readId(), " yet, so VaneWorks won't flash it.\n\n")
                    : TextHelper.appendTwoStrings("Read only: VaneWorks can't edit or flash the ", dmeType, " yet.\n\n");
            StringBuilder message = new StringBuilder();
            message.append(dmeType);
            message.append(" ");
            message.append(readId);
            message.append(" ");
            message.append(partNumber);
            message.append(": ");
            message.append(kilobytes);
            message.append("K read in ");
            message.append(this.elapsed);
            message.append("s.\n\n");
            message.append(intro);
            TextHelper.appendFourToBuilder(message, "Checksums:\n", checksumList, "\n\n", note);
            // The message ends with extra, and the neutral button's label changes when a copy was
            // already exported.
            builder.setMessage(message.append(this.extra).toString()).setPositiveButton("OK", null)
                    .setNeutralButton(this.exported != null ? "Also export a copy…" : "Export a copy…",
                    new DialogClickAction2(readScreen, null, str, data, 9)).show();
        }
        return kotlin.Unit.INSTANCE;
    }
}
