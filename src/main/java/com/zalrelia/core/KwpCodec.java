package com.zalrelia.core;

import java.io.IOException;
import java.util.Locale;

/**
 * KWP2000 frames for the two MS45 framings. KWP2000* frames are
 * {@code B8 <target> <source> <len> <payload> <xor>}; BMW-FAST frames are ISO 14230 frames,
 * {@code 80|len <target> <source> <payload> <sum>} with a separate length byte after the source
 * when the payload is longer than 63 bytes. The DME is 0x12 and the tester 0xF1.
 */
public final class KwpCodec {
    /** The shared instance (the codec has no state). */
    public static final KwpCodec INSTANCE = new KwpCodec();

    /** The DME's address. */
    private static final int DME = 0x12;
    /** The tester's (this app's) address. */
    private static final int TESTER = 0xF1;
    /** Format byte of a KWP2000* frame: length in its own byte. */
    private static final int KWP2000S_FORMAT = 0xB8;
    /** Format byte of a BMW-FAST frame with physical addressing; the low 6 bits hold the length. */
    private static final int FAST_FORMAT = 0x80;
    /** Longest payload the one length byte can carry. */
    private static final int MAX_PAYLOAD = 255;

    /** Negative response service id: {@code 7F <sid> <code>}. */
    private static final int NEGATIVE = 0x7F;

    /** Bits of the default mask: target, source and length form left at their defaults. */
    private static final int ALL_DEFAULTS = 4 | 8 | 16;

    private KwpCodec() {
    }

    /**
     * A request frame to the DME from the tester. {@code defaultMask} is the mask of header fields
     * left at their defaults (4 target 0x12, 8 source 0xF1, 16 the shortest length form); this
     * form has no way to pass other values, so every one of those bits must be set (28).
     */
    public static byte[] buildFrame(KwpMode mode, int[] payload, int defaultMask) {
        if ((defaultMask & ALL_DEFAULTS) != ALL_DEFAULTS) {
            throw new IllegalArgumentException("KWP frames are only built with the default header (mask " + defaultMask + ")");
        }
        int n = payload.length;
        if (n == 0 || n > MAX_PAYLOAD) {
            throw new IllegalArgumentException("KWP payload of " + n + " bytes");
        }
        boolean fast = mode.getFraming() == LinkFraming.BMW_FAST;
        // BMW-FAST puts short lengths in the format byte; KWP2000* always has a length byte.
        boolean lengthByte = !fast || n > 0x3F;
        int header = lengthByte ? 4 : 3;
        byte[] frame = new byte[header + n + 1];
        frame[0] = (byte) (fast ? (lengthByte ? FAST_FORMAT : FAST_FORMAT | n) : KWP2000S_FORMAT);
        frame[1] = (byte) DME;
        frame[2] = (byte) TESTER;
        if (lengthByte) {
            frame[3] = (byte) n;
        }
        for (int i = 0; i < n; i++) {
            frame[header + i] = (byte) payload[i];
        }
        frame[frame.length - 1] = (byte) checksum(frame, frame.length - 1, mode);
        return frame;
    }

    /**
     * Header length of a frame (3 or 4), or -1 when the first bytes are not a KWP header. Used by
     * both framings: a format byte of B8, or 80..BF with the length in the low 6 bits (0 means a
     * length byte follows the source).
     */
    public static int headerLength(int format) {
        if (format == KWP2000S_FORMAT) {
            return 4;
        }
        if ((format & 0xC0) != 0x80) {
            return -1;
        }
        return (format & 0x3F) == 0 ? 4 : 3;
    }

    /**
     * Payload length given by a frame's header, or -1 when the header is not readable yet or not
     * a KWP header.
     */
    public static int payloadLength(byte[] frame) {
        if (frame.length < 1) {
            return -1;
        }
        int format = frame[0] & 0xFF;
        int header = headerLength(format);
        if (header < 0 || frame.length < header) {
            return -1;
        }
        return header == 4 ? frame[3] & 0xFF : format & 0x3F;
    }

    /** Checksum over the first {@code count} bytes: XOR for KWP2000*, the byte sum for BMW-FAST. */
    private static int checksum(byte[] frame, int count, KwpMode mode) {
        int sum = 0;
        boolean fast = mode.getFraming() == LinkFraming.BMW_FAST;
        for (int i = 0; i < count; i++) {
            sum = fast ? sum + (frame[i] & 0xFF) : sum ^ (frame[i] & 0xFF);
        }
        return sum & 0xFF;
    }

    /** True when the header, the length and the checksum of a whole frame agree. */
    public static boolean isValidFrame(byte[] frame, KwpMode mode) {
        int n = payloadLength(frame);
        if (n <= 0) {
            return false;
        }
        int header = headerLength(frame[0] & 0xFF);
        if (frame.length != header + n + 1) {
            return false;
        }
        return checksum(frame, frame.length - 1, mode) == (frame[frame.length - 1] & 0xFF);
    }

    /** The payload (service id and data) of a whole frame, after checking it. */
    public static byte[] extractPayload(byte[] frame, KwpMode mode) throws IOException {
        if (!isValidFrame(frame, mode)) {
            throw new IOException("Damaged " + mode.getLabel() + " frame: " + toHex(frame));
        }
        int header = headerLength(frame[0] & 0xFF);
        byte[] payload = new byte[frame.length - header - 1];
        System.arraycopy(frame, header, payload, 0, payload.length);
        return payload;
    }

    /**
     * The response code of a negative answer {@code 7F <sid> <code>}, or -1 when the payload is
     * not a negative answer.
     */
    public static int negativeServiceId(byte[] payload) {
        if (payload.length < 3 || (payload[0] & 0xFF) != NEGATIVE) {
            return -1;
        }
        return payload[2] & 0xFF;
    }

    /** The KWP2000 meaning of a negative response code, with the code in hex. */
    public static String describeError(int code) {
        String text;
        switch (code) {
            case 0x10: text = "general reject"; break;
            case 0x11: text = "service not supported"; break;
            case 0x12: text = "sub-function not supported or invalid format"; break;
            case 0x21: text = "busy, repeat the request"; break;
            case 0x22: text = "conditions not correct or request sequence error"; break;
            case 0x23: text = "routine not complete"; break;
            case 0x31: text = "request out of range"; break;
            case 0x33: text = "security access denied"; break;
            case 0x35: text = "invalid key"; break;
            case 0x36: text = "exceeded number of attempts"; break;
            case 0x37: text = "required time delay not expired"; break;
            case 0x40: text = "download not accepted"; break;
            case 0x41: text = "improper download type"; break;
            case 0x42: text = "can't download to the specified address"; break;
            case 0x43: text = "can't download the number of bytes requested"; break;
            case 0x50: text = "upload not accepted"; break;
            case 0x51: text = "improper upload type"; break;
            case 0x52: text = "can't upload from the specified address"; break;
            case 0x53: text = "can't upload the number of bytes requested"; break;
            case 0x71: text = "transfer suspended"; break;
            case 0x72: text = "transfer aborted"; break;
            case 0x74: text = "illegal address in block transfer"; break;
            case 0x75: text = "illegal byte count in block transfer"; break;
            case 0x76: text = "illegal block transfer type"; break;
            case 0x77: text = "block transfer data checksum error"; break;
            case 0x78: text = "request received, response pending"; break;
            case 0x79: text = "incorrect byte count during block transfer"; break;
            case 0x80: text = "service not supported in the active diagnostic session"; break;
            default:
                text = code >= 0x90 && code <= 0xF9 ? "manufacturer-specific refusal" : "unknown refusal";
                break;
        }
        return String.format(Locale.US, "%s (%02X)", text, code);
    }

    /** Bytes as upper-case hex pairs separated by spaces, e.g. "7F 31 22". */
    public static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                out.append(' ');
            }
            out.append(String.format(Locale.US, "%02X", bytes[i] & 0xFF));
        }
        return out.toString();
    }
}
