/*
 * Wraps a LoggingFrameTransport and forwards a frame only when it fits a whitelist that depends on
 * the frames and replies seen before it. writeBlock parses the frame and checks its first byte;
 * for 0x07 it also checks the sub-operation and a 24-bit address inside the current 16384-byte
 * calibration region. A refused frame is logged and raises NotAllowed. An accepted frame updates
 * the flags, is sent, and then the reply updates them again. The intended order is a two-frame
 * 0x90 exchange that sets passStarted, then for each block a 0x0F check, a 0x06 erase, 0x02 writes
 * and a closing 0x0F, and finally 0x04 once allBlocksDone is set.
 */
package com.zalrelia.core;

import com.zalrelia.core.Mss54Flasher.WriteGuardLink.S;
import com.zalrelia.pages.LogLineSink;
import com.zalrelia.pages.LoggingFrameTransport;
import java.io.IOException;
import java.util.Arrays;
import app.tasks.FlashHelpers;
import app.tasks.TextHelper;

/**
 * Guards raw MSS54 frames: any frame that is not on the whitelist for the
 * current flash state is refused.
 */
public final class Mss54WriteGuardLink implements Link {

    public final LoggingFrameTransport link;
    public final LogLineSink logger;
    /**
     * Progress within the current block: NEW, then PRECHECKED, ERASE_SENT and ERASED, and back to
     * NEW when the block is closed.
     */
    public S state = S.NEW;
    /**
     * Index into Mss54Flasher.calibrations of the block that 0x07 frames may currently address.
     */
    public int blockIndex = 0;
    /**
     * Set by the first 0x07 frame sent. From then on 0x00, 0x0B and 0x90 frames are refused.
     */
    public boolean sawWriteCommand = false;
    public boolean eraseRefused = false;
    public boolean previousWasRequest = false;
    /**
     * Counts accepted 0x90 requests; a third request is refused.
     */
    public int retryCount = 0;
    public boolean lastWasFirst = false;
    public boolean passStarted = false;
    public boolean eraseAccepted = false;
    public boolean allBlocksDone = false;

    public Mss54WriteGuardLink(LoggingFrameTransport link, LogLineSink logger) {
        this.link = link;
        this.logger = logger;
    }

    @Override
    public void setFraming(LinkFraming v) {
        try {
            // Any framing other than DS2 is refused before it reaches the wrapped link, and
            // sneakyThrow rethrows NotAllowed without wrapping it.
            if (v != LinkFraming.DS2) throw new Mss54Flasher.NotAllowed("framing " + v);
            link.setFraming(v);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void setMode(int speedBaud, boolean parity) {
        try {
            if (speedBaud != 9600) throw new Mss54Flasher.NotAllowed("speed " + speedBaud);
            link.setMode(speedBaud, parity);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public boolean isOpen() { return false; }

    @Override
    public void setBaud(int baud) throws IOException {
        if (baud != 9600) throw new Mss54Flasher.NotAllowed("speed " + baud);
        link.setBaud(baud);
    }

    @Override
    public byte[] readBlock(long timeoutMs) throws IOException {
        // Reads go directly to link.inner and change none of the guard's fields.
        return link.inner.readBlock(timeoutMs);
    }

    @Override
    public byte[] writeBlock(long targetAddress, byte[] dsPayload) {
        try {
            KwpReply pdu = FlashHelpers.parseFrame(dsPayload);
            boolean ok = false;

            // Only frames that parse and are addressed to 0x12 can pass. An unparseable frame or
            // any other address leaves ok false and is refused.
            if (pdu != null && pdu.address == 0x12) {
                // prepend the status byte to data
                int[] fullPdu = new int[]{pdu.status};
                int[] dataInts = new int[pdu.data.length];
                for (int i = 0; i < pdu.data.length; i++) {
                    dataInts[i] = pdu.data[i] & 0xFF;
                }
                fullPdu = e.o.G0(fullPdu, dataInts);

                int sid = fullPdu[0];
                switch (sid) {
                    case 0x00: {
                        // 0x00 and 0x0B are allowed only before the first 0x07 frame, and 0x0B
                        // must be exactly 0x0B 0x03.
                        ok = fullPdu.length == 1 && !sawWriteCommand;
                        break;
                    }
                    case 0x0B: {
                        int[] expected = new int[]{0x0B, 0x03};
                        ok = Arrays.equals(fullPdu, expected) && !sawWriteCommand;
                        break;
                    }
                    case 0x04: {
                        int[] expected = new int[]{0x04, 0x0A};
                        // 0x04 must be exactly 0x04 0x0A, and it passes only after the last
                        // calibration block has been closed.
                        ok = Arrays.equals(fullPdu, expected) && allBlocksDone;
                        break;
                    }
                    case 0x90: {
                        if (fullPdu.length == 5 && !sawWriteCommand) {
                            if (eraseRefused) ok = false;
                            else if (previousWasRequest && lastWasFirst) {
                                // the answer to an accepted request must not repeat the "BMW" request bytes
                                ok = fullPdu[1] != 0x42 || fullPdu[2] != 0x4D || fullPdu[3] != 0x57;
                            } else {
                                ok = fullPdu[1] == 0x42 && fullPdu[2] == 0x4D && fullPdu[3] == 0x57;
                                // A new request also needs byte 4 to be at most 0x2D, lastWasFirst
                                // to be false and fewer than two earlier requests. Once a request
                                // has drawn a 0xA0 reply, only the frame directly after it can be
                                // the answer, because any other frame in between clears
                                // previousWasRequest while lastWasFirst stays true, and every
                                // later 0x90 is then refused.
                                ok = ok && fullPdu[4] <= 0x2D && !eraseRefused && !lastWasFirst && retryCount < 2;
                            }
                        } else ok = false;
                        break;
                    }
                    case 0x06: {
                        // 0x06 frames are judged only by ReadOnlyGate.isRead on the raw bytes.
                        ok = ReadOnlyGate.isRead(dsPayload);
                        break;
                    }
                    case 0x07: {
                        // flash sub-operations, only inside the current calibration block
                        if (!passStarted || allBlocksDone || blockIndex >= Mss54Flasher.calibrations.size()) {
                            ok = false;
                        } else if (fullPdu.length < 6) {
                            ok = false;
                        } else {
                            // The region is [base, base + 16384): with a base of 0x10000,
                            // addresses 0x10000 to 0x13FFF pass.
                            int regionStart = ((RegionAddress) Mss54Flasher.calibrations.get(blockIndex)).baseAddress();
                            int regionEnd = ((RegionAddress) Mss54Flasher.calibrations.get(blockIndex)).baseAddress() + 16384;
                            int address = decodeAddress(fullPdu);
                            if (address < regionStart || address >= regionEnd) ok = false;
                            else {
                                int subOp = fullPdu[1];
                                switch (subOp) {
                                    case 0x02: {
                                        // data write: byte 5 is the payload length
                                        int length = fullPdu[5];
                                        // A data write needs an erased block, a length from 1 to
                                        // 240, a frame exactly length + 6 long, and an end inside
                                        // the region. For example, 16 bytes at base + 0x3FF0 come
                                        // in a 22-element frame and end exactly at the region's
                                        // end, so the frame is accepted; one more byte would be
                                        // refused.
                                        ok = state == S.ERASED && 1 <= length && length < 241 &&
                                             fullPdu.length == length + 6 &&
                                             address + length <= ((RegionAddress) Mss54Flasher.calibrations.get(blockIndex)).baseAddress() + 16384;
                                        break;
                                    }
                                    case 0x0F: {
                                        ok = fullPdu.length == 6 && fullPdu[5] == 0 &&
                                             decodeAddress(fullPdu) == ((RegionAddress) Mss54Flasher.calibrations.get(blockIndex)).baseAddress();
                                        if (ok) {
                                            // The check is allowed in NEW, where its reply leads
                                            // to PRECHECKED, and in ERASED, where its reply can
                                            // close the block.
                                            ok = state == S.NEW || state == S.ERASED;
                                        }
                                        break;
                                    }
                                    case 0x06: {
                                        // erase of the current block
                                        ok = fullPdu.length == 6 && fullPdu[5] == 0 &&
                                             decodeAddress(fullPdu) == ((RegionAddress) Mss54Flasher.calibrations.get(blockIndex)).baseAddress();
                                        if (ok) {
                                            // Erase is allowed after a successful check, or again
                                            // after an earlier erase whose reply was 0xA1.
                                            ok = state == S.PRECHECKED || (state == S.ERASE_SENT && eraseAccepted);
                                        }
                                        break;
                                    }
                                    default:
                                        ok = false;
                                }
                            }
                        }
                        break;
                    }
                    default:
                        ok = false;
                }
            }

            if (!ok) {
                String payloadStr = TextHelper.decodeBytes(" ", dsPayload);
                logger.log("MSS54 flash: refused to send " + payloadStr);
                throw new Mss54Flasher.NotAllowed(TextHelper.decodeBytes(" ", dsPayload));
            }

            // From here on, the service and sub-operation are read from offsets 2 and 3 of the raw
            // frame.
            int sid = dsPayload[2] & 0xFF;
            int subOp = (sid == 0x07) ? (dsPayload[3] & 0xFF) : -1;
            // A 0x90 frame counts as a request unless the exchange has already ended or the frame
            // is the answer to an accepted request, the same test that picked its whitelist branch
            // above.
            boolean isSecurityRequest = sid == 0x90 && !eraseRefused && !(previousWasRequest && lastWasFirst);

            if (sid == 0x90) {
                if (isSecurityRequest) {
                    retryCount++;
                    lastWasFirst = false;
                } else {
                    eraseRefused = true;
                }
            }
            previousWasRequest = isSecurityRequest;
            if (sid == 0x07) sawWriteCommand = true;
            // State becomes ERASE_SENT before the send, with eraseAccepted false. If the send
            // throws, a repeat erase is then refused, because it needs eraseAccepted.
            if (sid == 0x07 && subOp == 0x06) {
                state = S.ERASE_SENT;
                eraseAccepted = false;
            }

            byte[] reply = link.writeBlock(targetAddress, dsPayload);
            int responseSid = reply.length > 2 ? reply[2] & 0xFF : -1;
            // Byte 8 of a 0xA0 reply at least ten bytes long, otherwise -1. Only the value 1
            // advances an erase or closes a block.
            int erase = responseSid == 0xA0 && reply.length >= 10 ? reply[8] & 0xFF : -1;

            if (sid == 0x90 && isSecurityRequest) {
                // If the request's reply is 0xA0, the next 0x90 frame is treated as the answer.
                lastWasFirst = responseSid == 0xA0;
            } else if (sid == 0x90) {
                if (responseSid == 0xA0) passStarted = true;
            } else if (sid == 0x07 && subOp == 0x0F && state == S.NEW) {
                if (responseSid == 0xA0) state = S.PRECHECKED;
            } else if (sid == 0x07 && subOp == 0x06) {
                eraseAccepted = responseSid == 0xA1;
                // 0xA1 only permits another erase. A 0xA0 reply whose byte 8 is 1 moves the block
                // to ERASED.
                if (erase == 1) state = S.ERASED;
            } else if (sid == 0x07 && subOp == 0x02) {
                // a data-write reply changes no state
            } else if (sid == 0x07 && subOp == 0x0F) {
                // Closing the block moves on to the next region, and allBlocksDone is set after
                // the last one.
                if (state == S.ERASED && erase == 1) {
                    blockIndex++;
                    state = S.NEW;
                    if (blockIndex >= Mss54Flasher.calibrations.size()) allBlocksDone = true;
                }
            }

            return reply;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /** 24-bit address from bytes 2..4 of the frame. */
    public static int decodeAddress(int[] f) {
        // For example, bytes 0x01 0x40 0x00 give 0x014000. The bytes are already masked to the
        // range 0 to 255, so no sign bits spread.
        return (f[2] << 16) | (f[3] << 8) | f[4];
    }

    /** Rethrows any throwable, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
