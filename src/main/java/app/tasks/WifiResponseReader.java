/*
 * Serves as a one-argument function that takes a byte count and reads that many bytes before an
 * absolute deadline in milliseconds. Kinds 0 and 1 hand the read to SerialLink.readBytes. Any
 * other kind fills the socket transport's buffer in chunks of up to 256 bytes, leaving surplus
 * bytes there for the next call. Any throwable is passed through rethrow.
 */
package app.tasks;

import com.zalrelia.core.SocketTransport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

/** Reads the requested number of bytes by the deadline: kinds 0 and 1 from a SerialLink, other kinds from the Wi-Fi adapter's socket. */
public final class WifiResponseReader implements p.l_2 {
    public final int kind; public final Object recv; public final long deadline;
    public WifiResponseReader(Object recv, long deadlineMs, int kind) { this.recv = recv; this.deadline = deadlineMs; this.kind = kind; }
    @Override public final Object b(Object arg) {
        try {
            switch (kind) {
                case 0:
                case 1: { int n = (Integer) arg; return ((SerialLink) recv).readBytes(n, deadline, false); }
                default: {
                    SocketTransport transport = (SocketTransport) recv;
                    int wanted = (Integer) arg;
                    long now = System.currentTimeMillis();
                    long remaining = deadline - now;
                    // The buffer belongs to the transport, so bytes left from an earlier call
                    // count toward this one, and if there are already enough, nothing is read.
                    ByteArrayOutputStream buffer = transport.buffer;
                    long until = System.currentTimeMillis() + remaining;
                    byte[] chunk = new byte[256];
                    while (buffer.size() < wanted) {
                        long left = until - System.currentTimeMillis();
                        // The time left is recomputed on each pass, and once it reaches zero the
                        // error reports progress, e.g. "got 3 of 8 bytes".
                        if (left <= 0L) {
                            throw new IOException("Timed out waiting for the Wi-Fi adapter (got " + buffer.size()
                                    + " of " + wanted + " bytes)");
                        }
                        // short socket timeouts so the deadline is checked between reads
                        transport.socket.setSoTimeout((int) n.o.g(left, 1L, 200L));
                        // A read that times out falls back to the loop test, so only the deadline
                        // check ends the wait.
                        try {
                            int read = transport.input.read(chunk);
                            // A negative count means the stream has ended and no more bytes will
                            // arrive.
                            if (read < 0) {
                                throw new IOException("The Wi-Fi adapter closed the connection");
                            }
                            buffer.write(chunk, 0, read);
                        } catch (SocketTimeoutException ignored) { }
                    }
                    // keep any bytes beyond the requested count for the next read
                    byte[] all = buffer.toByteArray();
                    buffer.reset();
                    // With 10 bytes buffered and 8 wanted, the last 2 are written back for the
                    // next call.
                    buffer.write(all, wanted, all.length - wanted);
                    return e.o.r0(0, wanted, all);
                }
            }
        } catch (Throwable thrown) {
            // IOException and the other checked exceptions leave unchanged even though b declares
            // none.
            throw rethrow(thrown);
        }
    }

    /** Rethrows checked exceptions through a method that declares none. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as it is, and the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
