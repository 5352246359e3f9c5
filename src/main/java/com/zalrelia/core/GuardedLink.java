package com.zalrelia.core;

import callbacks.ResultCallback;
import collections.ArrayLists;
import app.tasks.FilterPredicate;
import app.tasks.FlashHelpers;
import app.tasks.TextHelper;
import java.io.IOException;
import java.util.Arrays;

/**
 * Wraps a link and sends only frames that pass as reads. Anything else is logged and
 * refused with an exception instead of reaching the inner link.
 */
public final class GuardedLink implements Link {

    /**
     * Frames are checked only in write(); setMode, setFraming, setBaud and readBlock pass straight
     * to the inner link.
     */
    public final Link inner;
    public final boolean allowKnownRead;
    public final ResultCallback log;

    /** With [allowKnownRead] set, the frame built by FlashHelpers.buildFrame(18, 5) is also let through. */
    public GuardedLink(final Link inner, final boolean allowKnownRead,
                       final ResultCallback log) {
        this.inner = inner;
        this.allowKnownRead = allowKnownRead;
        this.log = log;
    }

    public GuardedLink(final Link inner, final ResultCallback log) {
        this(inner, false, log);
    }

    /** Checked: only frames accepted by TuneUtil.isKnownRead (or the one allowed extra frame) reach the inner link. */
    @Override public byte[] writeBlock(final long ms, final byte[] message) {
        try {
            // A frame goes through if TuneUtil.isKnownRead accepts it. Otherwise it goes through
            // only when allowKnownRead is set and its bytes exactly equal
            // FlashHelpers.buildFrame(18, 5). A refused frame is logged before the throw, and
            // inner.write is never called for it.
            if (!ReadOnlyGate.isRead(message)
                    && (!allowKnownRead || !Arrays.equals(message, FlashHelpers.buildFrame(18, 5)))) {
                final String detail = TextHelper.decodeBytes(" ", message);
                log.report("MSS54: refused to send " + detail + " (not an allowed read)");
                throw new Mss54$NotARead(
                        "Not a read, not sent: " + ArrayLists.joinMapped(message, " ", new FilterPredicate(21))
                );
            }
            return inner.writeBlock(ms, message);
        } catch (final Throwable undeclared) {
            // This also catches the Mss54$NotARead thrown above and rethrows it unchanged. Checked
            // exceptions from inner.write leave undeclared.
            throw sneakyThrow(undeclared);
        }
    }

    /** Forwarded unchecked. */
    @Override public void setMode(final int baud, final boolean fiveBaud) throws IOException {
        inner.setMode(baud, fiveBaud);
    }

    @Override public void setFraming(final LinkFraming framing) {
        inner.setFraming(framing);
    }

    @Override public boolean isOpen() { return inner.isOpen(); }
    @Override public void setBaud(final int baud) throws IOException { inner.setBaud(baud); }
    @Override public byte[] readBlock(final long ms) throws IOException { return inner.readBlock(ms); }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }

}
