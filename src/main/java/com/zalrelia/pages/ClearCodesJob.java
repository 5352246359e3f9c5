/*
 * Clears a DME's stored fault codes over a link, then rereads them for display. It first checks
 * the connected unit's read-only name against the name the codes were read from, and refuses if
 * they differ. Otherwise it opens a protocol session, sends one frame and judges the third reply
 * byte. On success it rereads the faults through the page and hands the list to a runnable on the
 * UI thread. Every other reply becomes an IOException whose message explains the refusal.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.tasks.FlashHelpers;
import app.tasks.Payload;
import app.tasks.TextHelper;
import com.zalrelia.MainActivity;
import com.zalrelia.core.DmeProtocol;
import com.zalrelia.core.FaultReader;
import com.zalrelia.core.FaultSource;
import com.zalrelia.core.Link;
import com.zalrelia.core.StatusLive$Kind;

import java.io.IOException;
import java.util.List;

public final class ClearCodesJob implements p.p_2 {
    public final String expected;
    public final DiagnosticsPage page;
    public final AlertDialog dialog;
    public final TextView statusLive;
    public final LinearLayout listing;
    public final boolean showAll;

    public ClearCodesJob(String str, DiagnosticsPage diagnosticsPage, AlertDialog alertDialog, TextView textView, LinearLayout linearLayout, boolean z) {
        this.expected = str;
        this.page = diagnosticsPage;
        this.dialog = alertDialog;
        this.statusLive = textView;
        this.listing = linearLayout;
        this.showAll = z;
    }

    /**
     * Called with a Link and a Payload as its two arguments; any other types fail the casts. It
     * returns Unit on success and throws in every other case.
     */
    @Override
    public final Object c(Object obj, Object obj2) {
        try {
            DiagnosticsPage page = this.page;
            MainActivity activity = page.activity;
            Link link = (Link) obj;
            Payload job = (Payload) obj2;
            String str = job.store.readOnlyName;
            kotlin.jvm.internal.Intrinsics.checkNotNull(str);
            String expected = this.expected;
            // Guards against clearing a different DME than the one the listed codes came from, for
            // example after the unit was swapped between the read and the clear.
            if (str.equals(expected)) {
                StatusLive$Kind kind = DmeProtocol.kindFor(str);
                kotlin.jvm.internal.Intrinsics.checkNotNull(kind);
                FaultSource faultReader2 = FaultReader.mss54Model;
                byte[] writeBlock = DmeProtocol.open(kind, link, true, new DiagnosticsHandler(page, 12)).writeBlock(3000L, FlashHelpers.buildFrame(18, 5));
                Byte replyByte = e.o.x0(writeBlock, 2);
                // The reply byte is signed in Java, so & 255 maps it to 0..255: a byte of -96
                // becomes 160, the success code tested next. A null byte leaves valueOf null, and
                // the code then lands in the unexpected-reply branch.
                Integer valueOf = replyByte != null ? Integer.valueOf(replyByte.byteValue() & 255) : null;
                if (valueOf != null && valueOf.intValue() == 160) {
                    activity.logMessage("Fault memory cleared");
                    // Faults are read again over the same link so the list shown reflects the
                    // cleared state. The result is a pair: the list in a and a Boolean in b, and
                    // both are handed to the UI runnable.
                    d.b_2 pair = page.readFaults(link, job);
                    List faults = (List) pair.a;
                    boolean found = (Boolean) pair.b;
                    activity.runOnUiThread(new DtcClearRunnable(page, dialog, statusLive, listing, faults, showAll, str, found, 1));
                    return kotlin.Unit.INSTANCE;
                } else if (valueOf != null && valueOf.intValue() == 161) {
                    throw new IOException("The DME was busy and didn't clear the codes. Try again.");
                } else if (valueOf != null && valueOf.intValue() == 162) {
                    throw new IOException("The DME said no (it may need the key ON and the engine OFF)");
                } else if (valueOf != null && valueOf.intValue() == 255) {
                    throw new IOException("The DME can't do that right now (engine running?)");
                } else {
                    throw new IOException(TextHelper.joinPrefix("Unexpected reply: ", TextHelper.joinBytes(" ", writeBlock)));
                }
            } else {
                throw new DmeTools.JobRefused("Clear codes", TextHelper.concatStrings(TextHelper.appendTwoStrings("This isn't the ", AppState.displayType(expected), " these codes came from, so nothing was cleared. Read codes again."), " Only its ID was read."));
            }
        } catch (Throwable thrown) {
            // Every throwable, including the IOExceptions and JobRefused above, is rethrown
            // unchanged. The throw keyword only satisfies the compiler, because rethrowUnchecked
            // never returns.
            throw rethrowUnchecked(thrown);
        }
    }

    // lets checked exceptions pass through an interface method that declares none
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and erasure leaves the cast
        // unchecked at run time, so the original checked exception propagates as is.
        throw (T) thrown;
    }
}
