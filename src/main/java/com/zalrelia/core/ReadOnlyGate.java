package com.zalrelia.core;

import app.tasks.FlashHelpers;
import callbacks.ResultCallback;
import java.io.IOException;

/**
 * Wraps the link for MS41 probes and reads so that nothing but a read reaches the DME: DS2 frames
 * to 0x12 that are the ident {@code 00}, a fault memory read {@code 04 nn}, a memory read
 * {@code 06 a3 a2 a1 a0 len}, the status block {@code 0B 03} or a baud switch {@code 91 …}.
 * Anything else is logged and refused with Ms41$NotARead before it is sent.
 */
public final class ReadOnlyGate implements Link {
    public final Link inner;
    public final boolean allowClear;
    public final ResultCallback log;

    public ReadOnlyGate(Link inner, ResultCallback log) {
        this(inner, false, log);
    }

    /** With allowClear set, the fault-memory clear FlashHelpers.buildFrame(18, 5) also passes. */
    public ReadOnlyGate(Link inner, boolean allowClear, ResultCallback log) {
        this.inner = inner;
        this.allowClear = allowClear;
        this.log = log;
    }

    /** True for the DS2 requests listed on the class. */
    public static boolean isRead(byte[] frame) {
        KwpReply request = FlashHelpers.parseFrame(frame);
        if (request == null || request.address != FlashHelpers.DME) {
            return false;
        }
        int n = request.data.length;
        switch (request.status) {
            case 0x00:
                return n == 0;
            case 0x04:
                return n == 1;
            case 0x06:
                return n == 5 && (request.data[4] & 0xFF) > 0;
            case 0x0B:
                return n == 1 && request.data[0] == 0x03;
            case 0x91:
                return n == 4;
            default:
                return false;
        }
    }

    @Override
    public byte[] writeBlock(long timeoutMs, byte[] frame) {
        try {
            if (!isRead(frame) && !(allowClear && java.util.Arrays.equals(frame, FlashHelpers.buildFrame(18, 5)))) {
                String text = FlashHelpers.toHexString(frame);
                log.report("MS41: refused to send " + text + " (not a read)");
                throw new Ms41$NotARead("Not a read, not sent: " + text);
            }
            return inner.writeBlock(timeoutMs, frame);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public byte[] readBlock(long timeoutMs) throws IOException {
        return inner.readBlock(timeoutMs);
    }

    @Override
    public void setFraming(LinkFraming framing) {
        inner.setFraming(framing);
    }

    @Override
    public void setBaud(int baud) throws IOException {
        inner.setBaud(baud);
    }

    @Override
    public void setMode(int baud, boolean evenParity) throws IOException {
        inner.setMode(baud, evenParity);
    }

    @Override
    public boolean isOpen() {
        return inner.isOpen();
    }

    /** Rethrows any throwable, checked or not, without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
