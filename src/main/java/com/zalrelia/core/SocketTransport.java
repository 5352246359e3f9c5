package com.zalrelia.core;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import app.tasks.FlashHelpers;
import app.tasks.WifiResponseReader;

/**
 * Link over a socket to a Wi-Fi adapter: line settings go through the LineClient, blocks through
 * the raw streams. A null adapter turns setMode and setBaud into no-ops.
 */
public final class SocketTransport implements Link, Closeable {

    public final Socket socket;
    public final LineClient adapter;
    public final InputStream input;
    public final OutputStream output;
    public final ByteArrayOutputStream buffer;

    /** The active framing, DS2 until switched. */
    public volatile LinkFraming framing;

    /** Whether the adapter is set to even parity; tracked to avoid re-setting it. */
    public boolean parity;

    /** Stray traffic may still be arriving; the next write waits for the line to go quiet first. */
    public boolean needsDrain;

    /** The last request written, so a late copy of it can be told apart from the current reply. */
    public byte[] lastRequest;

    /** The adapter has been seen echoing a request back. */
    public boolean sawEcho;

    public SocketTransport(Socket socket, LineClient adapter) throws IOException {
        this.socket = socket;
        this.adapter = adapter;
        input = socket.getInputStream();
        output = socket.getOutputStream();
        buffer = new ByteArrayOutputStream();
        framing = LinkFraming.DS2;
        parity = true; // starts at even parity
    }

    @Override
    public void setFraming(LinkFraming lf) {
        framing = lf;
    }

    @Override
    public byte[] writeBlock(long timeoutMs, byte[] body) {
        try {
            // Clear anything buffered or already pending so the reply read below starts from this
            // request only.
            buffer.reset();
            while (input.available() > 0) input.skip(input.available());

            if (needsDrain) {
                needsDrain = false;
                // Read and discard until nothing has arrived for 250 ms, giving up after 1.5 s.
                byte[] scratch = new byte[256];
                long drainDeadline = System.currentTimeMillis() + 1500L;
                long lastArrival = System.currentTimeMillis();
                while (true) {
                    long now = System.currentTimeMillis();
                    long quiet = now - lastArrival;
                    if (quiet >= 250L || now >= drainDeadline) {
                        break;
                    }
                    socket.setSoTimeout((int) n.o.g(250L - quiet, 1L, 50L));
                    try {
                        int read = input.read(scratch);
                        if (read < 0) {
                            throw new IOException("The Wi-Fi adapter closed the connection");
                        }
                        // Only real bytes restart the quiet window; a timed-out slice leaves it
                        // running.
                        if (read > 0) {
                            lastArrival = System.currentTimeMillis();
                        }
                    } catch (SocketTimeoutException e) {
                        // nothing arrived within this slice
                    }
                }
            }

            output.write(body);
            output.flush();
            // The reply deadline starts after the write, so time spent draining doesn't count
            // against it.
            final long deadline = System.currentTimeMillis() + timeoutMs;
            // Keep the request before this one so a late copy of it is recognised below;
            // lastRequest is replaced even if no reply follows.
            final byte[] previous = lastRequest;
            lastRequest = body;
            boolean echoed = false;
            boolean skipped = false;
            try {
                while (true) {
                    byte[] reply;
                    try {
                        reply = FlashHelpers.readReplyPayload(framing, new WifiResponseReader(this, deadline, 2));
                    } catch (IOException e) {
                        // Nothing at all came back for this request.
                        if (!skipped && buffer.size() == 0) {
                            String message = e.getMessage();
                            if (message != null && w.o.A(message, "Timed out", false)) {
                                String detail = e.getMessage();
                                throw new DmeNoReplyException(detail == null ? "no reply" : detail);
                            }
                        }
                        throw e;
                    }
                    if (Arrays.equals(reply, body)) {
                        // One echo of the request is expected; a second copy is stray traffic.
                        if (!echoed) {
                            sawEcho = true;
                            echoed = true;
                            skipped = true;
                            continue;
                        }
                        needsDrain = true;
                    } else if (previous != null && Arrays.equals(reply, previous)) {
                        // A late copy of the previous request.
                        needsDrain = true;
                    } else {
                        // sawEcho persists across calls, so once this adapter has echoed, a reply
                        // arriving before this request's echo counts as stray.
                        if (!sawEcho || echoed) {
                            FlashHelpers.checkReply(framing, body, reply);
                            return reply;
                        }
                        // An adapter that echoes should have echoed first; this reply is stray.
                        needsDrain = true;
                    }
                    // After any discarded frame, a later timeout is no longer reported as no
                    // reply.
                    skipped = true;
                }
            } catch (IOException e) {
                // A failed exchange may leave bytes in flight, so the next write drains first.
                needsDrain = true;
                throw e;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void setMode(int baud, boolean dcan) {
        try {
            if (adapter == null) return;
            // dcan selects even parity, otherwise none; the command is sent only when that differs
            // from the tracked setting.
            if (dcan != parity) {
                final String parityArg = dcan ? "E" : "N";
                final String reply = adapter.sendCommand(2000, "PARITY " + parityArg);
                if (!reply.equals("OK " + parityArg)) {
                    throw new IOException("The Wi-Fi adapter wouldn't switch parity to " + parityArg + " (" + reply + ")");
                }
                // Updated only after the adapter confirms, so a refused switch is tried again on
                // the next call.
                parity = dcan;
            }
            // The baud rate is sent on every call, even when parity is unchanged.
            setBaud(baud);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void close() {
        // Adapter first, then socket; a failure closing one doesn't stop the other.
        try { if (adapter != null) adapter.close(); } catch (IOException e) { /* closing anyway */ }
        try { socket.close(); } catch (IOException e) { /* closing anyway */ }
    }

    @Override
    public boolean isOpen() {
        // Reflects only whether an adapter was given, not the state of the socket.
        return adapter != null;
    }

    @Override
    public void setBaud(int baud) throws IOException {
        if (adapter == null) return;
        // The adapter must answer with the exact rate, e.g. BAUD 9600 expects OK 9600; anything
        // else fails.
        final String reply = adapter.sendCommand(2000, "BAUD " + baud);
        if (!reply.equals("OK " + baud)) {
            throw new IOException("The Wi-Fi adapter wouldn't switch to " + baud + " baud (" + reply + ")");
        }
        // Forget what arrived around the rate change so the next block reads only its own reply.
        buffer.reset();
        while (input.available() > 0) input.skip(input.available());
    }

    @Override
    public byte[] readBlock(long timeoutMs) throws IOException {
        // One deadline covers every skipped copy, so repeated echoes can't extend the wait.
        final long deadline = System.currentTimeMillis() + timeoutMs;
        final byte[] previous = lastRequest;
        try {
            byte[] reply;
            // Skip any late copy of the last request.
            do {
                reply = FlashHelpers.readReplyPayload(framing, new WifiResponseReader(this, deadline, 2));
            } while (previous != null && Arrays.equals(reply, previous));
            // Checked against the last written request; unlike writeBlock, nothing is cleared
            // first and lastRequest is left unchanged.
            FlashHelpers.checkReply(framing, previous, reply);
            return reply;
        } catch (IOException e) {
            needsDrain = true;
            throw e;
        }
    }

    /** Rethrows a checked exception from a method whose interface doesn't declare it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
