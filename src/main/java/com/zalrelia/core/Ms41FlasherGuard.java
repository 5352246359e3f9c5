/*
 * Wraps a LoggingFrameTransport as a DmeLink and lets an outgoing frame through only if it fits
 * the step the flash session has reached, which is tracked by boolean flags. Link setup is held to
 * DS2 framing at 9600 baud. writeBlock parses each frame and checks it against rules chosen by its
 * first value and the current flags. On refusal it logs and throws Ms41Flasher$NotAllowed;
 * otherwise it updates flags from the command before sending and from the reply after. The flags
 * advance through handshake, unlock, erase, verified write and dump.
 */
package com.zalrelia.core;

import app.tasks.FlashHelpers;
import app.tasks.TextHelper;

public final class Ms41FlasherGuard implements DmeLink {
    public final com.zalrelia.pages.LoggingFrameTransport transport;
    public final com.zalrelia.pages.StringSinkHandler logger;
    /**
     * Address spans that sub 2 writes may cover. Each span's a..b bounds are inclusive, and an
     * empty list refuses every such write.
     */
    public java.util.List allowedRanges;
    /**
     * Holds Integer addresses that op 6 reads of one or two values may target while no erase is
     * underway.
     */
    public final java.util.HashSet allowedChecksums;
    /**
     * handshook is set by the first 0x90 frame and secondHandshake by the next one. inHandshake is
     * true only right after the first and is cleared by any later frame.
     */
    public boolean handshook;
    public boolean secondHandshake;
    public boolean inHandshake;
    public boolean unlocked;
    public boolean writeStarted;
    /**
     * erasing becomes true on the first op 7 frame and nothing in this class clears it. From then
     * on, ops 0, 13, 11 and 144 and non-table op 6 frames are refused.
     */
    public boolean erasing;
    /**
     * eraseDone follows the last erase reply being 0xA0 and is cleared if that erase throws
     * IOException. Sub 6 writes need it.
     */
    public boolean eraseDone;
    public boolean writeBusy;
    /**
     * verified is set from reply byte 8 of a sub 6 exchange and gates sub 2 writes and the 0x1D07
     * sub 15 request.
     */
    public boolean verified;
    public boolean dumpAllowed;

    public Ms41FlasherGuard(com.zalrelia.pages.LoggingFrameTransport transport, com.zalrelia.pages.StringSinkHandler logger) {
        this.transport = transport;
        this.logger = logger;
        this.allowedRanges = e.z.a;
        this.allowedChecksums = new java.util.HashSet();
    }

    /**
     * Builds a 24-bit address from m[2], m[3] and m[4] as high, middle and low byte, so 1, 0, 0
     * gives 0x10000. Entries must already be 0..255, which writeBlock ensures by masking.
     */
    public static int addressFrom(int[] m) {
        return (m[2] << 16) | (m[3] << 8) | m[4];
    }

    @Override
    public void setFraming(LinkFraming v) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
        // Any framing other than DS2 is refused before the transport is touched.
        if (v != LinkFraming.DS2) {
            throw sneakyThrow(new Ms41Flasher$NotAllowed("framing " + v));
        }
        this.transport.setFraming(v);
    }

    @Override
    public void setMode(int speed, boolean autoTel) throws java.io.IOException {
        // Only 9600 with autoTel true passes. The message names only the speed even when autoTel
        // is the cause.
        if (speed != 9600 || autoTel != true) {
            throw sneakyThrow(new Ms41Flasher$NotAllowed("speed " + speed));
        }
        this.transport.setMode(speed, autoTel);
    }

    @Override
    public void setBaud(int baud) throws java.io.IOException {
        // Same 9600-only rule as setMode, without the autoTel condition.
        if (baud != 9600) {
            throw new Ms41Flasher$NotAllowed("speed " + baud);
        }
        this.transport.setBaud(baud);
    }

    @Override public boolean isOpen() {
        return false;
    }

    @Override
    public byte[] readBlock(long start) throws java.io.IOException {
        // Reads go straight to the transport's inner link, so none of writeBlock's rules or flag
        // updates apply to them.
        return this.transport.inner.readBlock(start);
    }

    @Override
    public byte[] writeBlock(long address, byte[] frame) {
        KwpReply r = FlashHelpers.parseFrame(frame);
        boolean allowed;
        // Frames that fail to parse, or whose address is not 0x12, are refused outright.
        if (r == null || r.address != 0x12) {
            allowed = false;
        } else {
            int[] m = new int[]{r.status};
            byte[] data = r.data;
            // Bytes are masked to 0..255 so every comparison on m2 works on unsigned values. For
            // example, byte 0x90 reads as 144 rather than -112.
            java.util.ArrayList dataInts = new java.util.ArrayList(data.length);
            for (byte value : data) {
                dataInts.add(Integer.valueOf(value & 0xFF));
            }
            int[] m2 = e.o.G0(m, e.q_2.b1(dataInts));
            if (this.dumpAllowed) {
                // once dumping is unlocked only plain reads may pass
                allowed = m2[0] == 6 && Ms41Support.isValidSegmentTable(frame);
            } else {
                int op = m2[0];
                // Ops 0 and 13 pass only bare, with no further values, and only before any erase.
                if (op == 0 || op == 13) {
                    allowed = m2.length == 1 && !this.erasing;
                } else if (op == 11) {
                    // Op 11 must match this exact six-value frame.
                    allowed = !this.erasing && java.util.Arrays.equals(m2, new int[]{11, 2, 14, 0, 0, 7});
                } else if (op == 144) {
                    // The first op 144 must carry 66, 77, 87 followed by a value of at most 45. A
                    // second one is allowed only directly after the first, and only if its triple
                    // differs from that one.
                    allowed = m2.length == 5 && !this.erasing && (this.handshook
                            ? !this.secondHandshake && this.inHandshake && (m2[1] != 66 || m2[2] != 77 || m2[3] != 87)
                            : m2[1] == 66 && m2[2] == 77 && m2[3] == 87 && m2[4] <= 45);
                } else if (op == 6) {
                    if (Ms41Support.isValidSegmentTable(frame)) {
                        allowed = true;
                    } else if (!this.erasing && m2.length == 6 && m2[1] == 0) {
                        // Short reads need length 1 or 2 at an address in allowedChecksums. Before
                        // the handshake, a length-1 read at 58968 or 59211 is also allowed.
                        int len = m2[5];
                        allowed = (1 <= len && len < 3 && this.allowedChecksums.contains(addressFrom(m2)))
                                || (m2[5] == 1 && !this.handshook
                                        && (addressFrom(m2) == 58968 || addressFrom(m2) == 59211));
                    } else {
                        allowed = false;
                    }
                } else if (!(op == 7 && this.unlocked && m2.length >= 6)) {
                    allowed = false;
                } else {
                    int sub = m2[1];
                    if (sub == ((byte) 2)) {
                        int len = m2[5];
                        int code = addressFrom(m2);
                        // A sub 2 write needs verified, a length of 1 to 240, and exactly len
                        // values after the six-value header, so len 16 needs m2.length 22.
                        boolean ok = this.verified && 1 <= len && len < 241 && m2.length == len + 6;
                        if (ok) {
                            java.util.List ranges = this.allowedRanges;
                            boolean inRange;
                            if ((ranges.isEmpty())) {
                                inRange = false;
                            } else {
                                inRange = false;
                                java.util.Iterator iterator = ranges.iterator();
                                while (iterator.hasNext()) {
                                    t.b_2 range = (t.d_2) iterator.next();
                                    // The whole span must fit inside one range. For example, code
                                    // 0x10000 with len 16 needs a ≤ 0x10000 and 0x1000F ≤ b.
                                    if (code >= range.a && code + len - 1 <= range.b) {
                                        inRange = true;
                                        break;
                                    }
                                }
                            }
                            ok = inRange;
                        }
                        allowed = ok;
                    } else if (sub == ((byte) 6)) {
                        // Sub 6 at 0x10000 with m2[5] of 0 needs a finished erase. It may repeat
                        // only while the previous sub 6 reply left writeBusy set.
                        allowed = (m2.length == 6 && m2[5] == ((byte) 0) && addressFrom(m2) == 0x10000 && this.eraseDone && (!this.writeStarted || this.writeBusy));
                    } else if (sub == ((byte) 15)) {
                        int code = addressFrom(m2);
                        // Sub 15 at 0x1D07 needs verified. At 0x10000 it is allowed only before
                        // any sub 6 has started.
                        allowed = (m2.length == 6 && m2[5] == ((byte) 0) && (code == 0x1D07 ? this.verified : code == 0x10000 && !this.writeStarted));
                    } else {
                        allowed = false;
                    }
                }
            }
        }
        // A refused frame is logged in text form and then thrown, so it never reaches the
        // transport.
        if (!allowed) {
            this.logger.accept("MS41 flash: refused to send " + TextHelper.decodeBytes(" ", frame));
            throw sneakyThrow(new Ms41Flasher$NotAllowed(TextHelper.decodeBytes(" ", frame)));
        }
        // These values are read from the raw frame: byte 2 as command, byte 3 as sub-command and
        // bytes 4..6 as a 24-bit base. -1 marks fields that do not apply.
        int cmd = frame[2] & 0xFF;
        int sub;
        if (cmd == 7) {
            sub = frame[3] & 0xFF;
        } else {
            sub = -1;
        }
        int base;
        if (cmd == 7) {
            base = ((frame[4] & 0xFF) << 16) | ((frame[5] & 0xFF) << 8) | (frame[6] & 0xFF);
        } else {
            base = -1;
        }
        boolean isResend;
        // isResend is taken before handshook changes, so it is true only for a 0x90 frame that
        // follows an earlier one.
        if (cmd == 0x90 && this.handshook) {
            isResend = true;
        } else {
            isResend = false;
        }
        if (cmd == 0x90) {
            if (!this.handshook) {
                this.handshook = true;
            } else {
                this.secondHandshake = true;
            }
        }
        // Flags are updated before sending, so a frame whose send then fails still counts for the
        // handshake and erasing rules.
        this.inHandshake = cmd == 0x90 && !this.secondHandshake;
        if (cmd == 7) {
            this.erasing = true;
        }
        if (cmd == 7 && sub == ((byte) 6)) {
            this.writeStarted = true;
            this.writeBusy = false;
        }
        byte[] reply;
        try {
            reply = this.transport.writeBlock(address, frame);
        } catch (Exception error) {
            // the transport may throw IOException without declaring it
            if (error instanceof java.io.IOException && cmd == 7 && sub == ((byte) 15) && base == 0x10000) {
                this.eraseDone = false;
            }
            throw sneakyThrow(error);
        }
        // rsp is reply byte 2, or -1 for replies of two bytes or fewer. rst is byte 8 only when
        // rsp is 0xA0 and the reply has at least 10 bytes.
        int rsp = ((reply.length > 2) ? (reply[2] & 0xFF) : -1);
        int rst = ((rsp == 0xA0 && reply.length >= 10) ? (reply[8] & 0xFF) : -1);
        // Unlock needs 0xA0 plus either a resent handshake or a 5-byte reply whose byte 3 is 0.
        if (cmd == 0x90 && rsp == 0xA0 && (isResend || (reply.length == 5 && reply[3] == 0))) {
            this.unlocked = true;
            return reply;
        }
        if (cmd == 7 && sub == ((byte) 15) && base == 0x10000) {
            this.eraseDone = rsp == 0xA0;
            return reply;
        }
        if (cmd == 7 && sub == ((byte) 6)) {
            // A 0xA1 reply marks the write busy, which permits the next sub 6. verified is cleared
            // by any reply whose rst is not 1.
            this.writeBusy = rsp == 0xA1;
            this.verified = rst == 1;
            return reply;
        }
        if (cmd == 7 && sub == ((byte) 15) && base == 0x1D07) {
            // Any reply to the 0x1D07 request other than 0xA1, including a short one, enables
            // dumping.
            if (rsp != 0xA1) {
                this.dumpAllowed = true;
            }
            return reply;
        }
        return reply;
    }

    // Throws a checked exception from a method that does not declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
