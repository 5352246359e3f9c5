/*
 * Delegates every Link call to an inner link and keeps a text history whose entries start with
 * BLOCKED, TX, RX or -- in the order events happen. Only writeBlock consults shouldSend; readBlock
 * and the pass-through setters do not.
 */
package com.zalrelia.core;

import java.io.IOException;
import java.util.ArrayList;
import tasks.CarParser;
import app.tasks.FilterPredicate;
import app.tasks.TextHelper;

/**
 * Wraps the link during an EWS status check. Every request is checked
 * against the predicate and recorded on the way out; every response is
 * recorded on the way back. A request the predicate refuses is logged
 * and not sent.
 */
public final class LoggingTransport implements Link {
    public final Link inner;
    public final p.l_2 shouldSend;
    public final ArrayList history;
    public final p.l_2 log;

    /**
     * shouldSend is not null-checked but is called on every writeBlock, so it must be supplied
     * before any write; log is called only when a frame is refused.
     */
    public LoggingTransport(Link link, p.l_2 callback, p.l_2 callback2) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "inner");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(callback2, "log");
        this.inner = link;
        this.shouldSend = callback;
        this.log = callback2;
        this.history = new ArrayList();
    }

    /**
     * isOpen, setBaud, setFraming and setMode pass straight through and add no history entry.
     */
    @Override
    public final boolean isOpen() {
        return this.inner.isOpen();
    }

    @Override
    public final void setBaud(int baud) throws IOException {
        this.inner.setBaud(baud);
    }

    @Override
    public final byte[] writeBlock(long address, byte[] data) throws IOException {
        // A refusal records BLOCKED, reports through log and throws EwsStatus.Blocked, so the
        // caller gets an exception rather than an empty reply.
        if (!((Boolean) this.shouldSend.b(data)).booleanValue()) {
            ArrayList<String> arrayList = this.history;
            arrayList.add("BLOCKED ".concat(CarParser.toHexString(data)));
            String message = "EWS status: refused to send " + CarParser.toHexString(data) + " (not a read)";
            this.log.b(message);
            String frame = CarParser.toHexString(data);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frame, "frame");
            throw new EwsStatus.Blocked("Not a read, not sent: ".concat(frame));
        }
        // The TX entry is added before the inner write, so a write that fails still leaves its TX
        // line in the history.
        ArrayList<String> arrayList2 = this.history;
        StringBuilder sb = new StringBuilder("TX ");
        sb.append(TextHelper.decodeBytes(" ", data));
        arrayList2.add(sb.toString());
        try {
            byte[] writeBlock = this.inner.writeBlock(address, data);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(writeBlock, "b");
            ArrayList<String> arrayList3 = this.history;
            StringBuilder sb2 = new StringBuilder("RX ");
            sb2.append(e.o.A0(writeBlock, " ", new FilterPredicate(21)));
            arrayList3.add(sb2.toString());
            return writeBlock;
        } catch (Exception e) {
            // The inner link may throw IOException without declaring it.
            if (e instanceof IOException) {
                // Only an IOException adds a -- line with its message; any other exception is
                // rethrown with nothing recorded after TX.
                this.history.add("-- " + e.getMessage());
            }
            throw e;
        }
    }

    @Override
    public final void setFraming(LinkFraming linkFraming) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(linkFraming, "v");
        this.inner.setFraming(linkFraming);
    }

    @Override
    public final byte[] readBlock(long address) throws IOException {
        // An exception from the inner read propagates before anything is recorded, so a failed
        // read leaves no entry.
        byte[] readBlock = this.inner.readBlock(address);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(readBlock, "b");
        ArrayList<String> arrayList = this.history;
        StringBuilder sb = new StringBuilder("RX ");
        sb.append(e.o.A0(readBlock, " ", new FilterPredicate(21)));
        arrayList.add(sb.toString());
        return readBlock;
    }

    @Override
    public final void setMode(int i, boolean z) throws IOException {
        this.inner.setMode(i, z);
    }

}
