/*
 * Implements Link over a USB serial port on a line where every byte sent is heard back as an echo.
 * writeBlock drops stale input, sends a block, reads the same number of bytes back through
 * readBytes and compares them to the block, then reads the reply. DS2 framing uses a length byte
 * in the header, and other framings go through FlashHelpers. echoBuffer holds received bytes not
 * yet consumed: readBytes takes exactly n from it and keeps any surplus for the next call. setBaud
 * and setMode reconfigure the port and discard everything buffered.
 */
package app.tasks;

import com.zalrelia.core.DmeNoReplyException;
import com.zalrelia.core.Link;
import com.zalrelia.core.LinkFraming;
import com.hoho.android.usbserial.driver.UsbSerialPort;

import e.o;
import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.Arrays;

public final class SerialLink implements Closeable, Link {
    public final UsbSerialPort port;
    /**
     * Starts as DS2 and decides how writeBlock parses replies.
     */
    public LinkFraming framing;
    public final ByteArrayOutputStream echoBuffer;

    public SerialLink(UsbSerialPort port) {
        this.port = port;
        this.echoBuffer = new ByteArrayOutputStream();
        this.framing = LinkFraming.DS2;
    }

    @Override // com.zalrelia.core.Link
    public void setFraming(LinkFraming framing) {
        Intrinsics.checkNotNullParameter(framing, "<set-?>");
        this.framing = framing;
    }

    @Override // com.zalrelia.core.Link
    public void setBaud(int baud) throws IOException {
        // 8 data bits, 1 stop bit and parity 2, which is even parity in the usb-serial library.
        // Bytes received at the old settings are discarded next.
        this.port.setParameters(baud, 8, 1, 2);
        this.echoBuffer.reset();
        this.port.purgeHwBuffers(true, true);
    }

    @Override // com.zalrelia.core.Link
    public void setMode(int baud, boolean evenParity) {
        try {
        // Parity is even (2) or none (0). Checked exceptions pass through rethrow undeclared.
        this.port.setParameters(baud, 8, 1, evenParity ? 2 : 0);
        this.echoBuffer.reset();
        this.port.purgeHwBuffers(true, true);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override // com.zalrelia.core.Link
    public void close() {
        try {
            // Errors while closing are ignored.
            this.port.close();
        } catch (IOException unused) {
        }
    }

    /**
     * Blocks until n bytes are buffered or timeoutMs passes. A timeout with nothing received on a
     * first reply raises DmeNoReplyException, and any other timeout raises IOException.
     */
    public final byte[] readBytes(int n, long timeoutMs, boolean isFirstReply) {
        try {
            long deadline = System.currentTimeMillis() + timeoutMs;
            byte[] tmp = new byte[64];
            while (this.echoBuffer.size() < n) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    String message = TextHelper.joinTwoIntsThreeStrings(this.echoBuffer.size(), n, "Timed out waiting for the DME (got ", " of ", " bytes). Is the ignition on?");
                    // A partial reply, or silence on a follow-up read, counts as an ordinary I/O
                    // failure rather than a missing DME.
                    if (this.echoBuffer.size() != 0 || !isFirstReply) {
                        throw new IOException(message);
                    }
                    Intrinsics.checkNotNullParameter(message, "message");
                    throw new DmeNoReplyException(message);
                }
                // Each port read waits at most 200 ms, or less if the deadline is nearer: with 750
                // ms left it waits 200, with 120 ms left it waits 120. The deadline is therefore
                // rechecked regularly.
                int toAdd = (left > 200L ? 1 : (left == 200L ? 0 : -1)) < 0 ? (int) left : 200;
                int read = this.port.read(tmp, toAdd);
                if (read > 0) {
                    this.echoBuffer.write(tmp, 0, read);
                }
            }
            byte[] all = this.echoBuffer.toByteArray();
            this.echoBuffer.reset();
            // Bytes past n are kept for the next call: if 10 bytes are buffered and n is 6, 4 stay
            // in echoBuffer.
            this.echoBuffer.write(all, n, all.length - n);
            return o.r0(0, n, all);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override // com.zalrelia.core.Link
    public byte[] writeBlock(long timeoutMs, byte[] block) {
        try {
            // Only the receive side is purged, together with the local buffer, so the first bytes
            // read after the write are this block's echo.
            this.echoBuffer.reset();
            this.port.purgeHwBuffers(false, true);
            this.port.write(block, 1000);
            // isFirstReply is true, so a silent line here raises DmeNoReplyException.
            byte[] echo = readBytes(block.length, timeoutMs, true);
            if (!Arrays.equals(echo, block)) {
                throw new IOException(TextHelper.appendFourStrings("Echo didn't match. Sent ", TextHelper.decodeBytes(" ", block), ", heard ", TextHelper.decodeBytes(" ", echo), ". Check the cable switch / pins 7+8."));
            }
            LinkFraming linkFraming = this.framing;
            if (linkFraming != LinkFraming.DS2) {
                byte[] reply = FlashHelpers.readReplyPayload(linkFraming, new WifiResponseReader(this, timeoutMs, 0));
                FlashHelpers.checkReply(linkFraming, block, reply);
                return reply;
            }
            byte[] head = readBytes(2, timeoutMs, true);
            // The second header byte is the total reply length, header included. For example, 6
            // means 4 more bytes follow.
            int len = head[1] & 255;
            // Values under 4 are rejected before len - 2 is used as a read size.
            if (len < 4) {
                throw new IOException("Bad reply length " + len + " (header " + TextHelper.decodeBytes(" ", head) + ")");
            }
            // The body is read with isFirstReply false, because the DME has already started
            // answering.
            byte[] reply2 = o.F0(head, readBytes(len - 2, timeoutMs, false));
            FlashHelpers.checkDs2Reply(block, reply2);
            return reply2;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override // com.zalrelia.core.Link
    public byte[] readBlock(long timeoutMs) throws IOException {
        LinkFraming linkFraming = this.framing;
        byte[] reply = FlashHelpers.readReplyPayload(linkFraming, new WifiResponseReader(this, timeoutMs, 1));
        FlashHelpers.checkReply(linkFraming, null, reply);
        return reply;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
