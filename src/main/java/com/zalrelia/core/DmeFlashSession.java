package com.zalrelia.core;

import java.io.Closeable;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A KWP2000 session with an MS45 DME over a Link: security unlock, programming and normal session,
 * download blocks, programming status, reset, identification, memory reads and the EWS status.
 * Every request goes through kwp, which asks again while the DME is busy and throws KwpRefused
 * when the DME refuses.
 */
public final class DmeFlashSession {
    /** readDataByLocalIdentifier id of the programming status byte. */
    public static final int PROGRAMMING_STATUS_ID = 0x0A;

    public final Link link;
    public final KwpMode mode;
    public final p.l_2 log;
    public final DmeSession2 kwp;
    /** The same client as kwp, under the name the flasher uses. */
    public final DmeSession2 client;

    public DmeFlashSession(Link link, KwpMode mode, p.l_2 log) {
        this.link = link;
        this.mode = mode;
        this.log = log;
        this.kwp = new DmeSession2(link, mode, log);
        this.client = kwp;
    }

    private byte[] request(String what, int... request) {
        return DmeSession2.requestWithDefaults(kwp, what, request, 0L, 0L, 12);
    }

    /** Security access: asks for the seed, then sends the key computed from it. */
    public final void unlockDme() {
        byte[] seed = request("unlock the DME", 0x27, 0x01);
        byte[] key = KwpUnlockStandIn.keyFor(Arrays.copyOfRange(seed, 2, seed.length));
        int[] send = new int[2 + key.length];
        send[0] = 0x27;
        send[1] = 0x02;
        for (int i = 0; i < key.length; i++) {
            send[2 + i] = key[i] & 0xFF;
        }
        request("send the unlock key", send);
    }

    public final void enterProgrammingMode() {
        request("enter programming mode", 0x10, 0x85);
    }

    public final void restoreNormalSession() {
        request("go back to the normal session", 0x10, 0x81);
    }

    /** Back to the normal session, ignoring any failure (used while another error is on its way). */
    public final void restoreNormalQuietly() {
        try {
            restoreNormalSession();
        } catch (Exception ignored) {
            // the first error is the one reported
        }
    }

    /** The DME's programming status byte, or 0 when its answer has none. */
    public final int readProgrammingStatus() {
        byte[] reply = request("read the programming status", 0x21, PROGRAMMING_STATUS_ID);
        return reply.length > 2 ? reply[2] & 0xFF : 0;
    }

    public final void resetDme() {
        request("reset the DME", 0x11, 0x01);
    }

    /** One transferData block of a download that requestDownload (0x34) opened. */
    public final void uploadData(byte[] block) throws IOException {
        int[] send = new int[1 + block.length];
        send[0] = 0x36;
        for (int i = 0; i < block.length; i++) {
            send[1 + i] = block[i] & 0xFF;
        }
        request("take the data", send);
    }

    /**
     * readEcuIdentification: the answer's data as text; its first 7 characters are the part
     * number and the rest the data reference (null when empty).
     */
    public final Ms45Ident readIdent() {
        byte[] reply = request("read the DME identification", 0x1A, 0x80);
        byte[] data = Arrays.copyOfRange(reply, Math.min(2, reply.length), reply.length);
        String text = new String(data, StandardCharsets.ISO_8859_1).replaceAll("[^\\x20-\\x7E]", " ").trim();
        String part = text.length() > 7 ? text.substring(0, 7) : text;
        String rest = text.length() > 7 ? text.substring(7).trim() : "";
        return new Ms45Ident(mode, data, part, rest.isEmpty() ? null : rest);
    }

    /** readMemoryByAddress: length bytes of segment from address, without the answer's service id. */
    public final byte[] readMemory(int segment, int address, int length) {
        byte[] reply = request("read the memory", 0x23, segment & 0xFF, address >>> 16 & 0xFF, address >>> 8 & 0xFF,
                address & 0xFF, length & 0xFF);
        return Arrays.copyOfRange(reply, 1, reply.length);
    }

    public final void unlock() {
        unlockDme();
    }

    public final void startSession() {
        enterProgrammingMode();
    }

    public final void finishSession() {
        restoreNormalSession();
    }

    public final void abortSession() {
        restoreNormalQuietly();
    }

    public final void close() {
        closeLink();
    }

    /** Closes the link when it can be closed; a failure to close is ignored. */
    public final void closeLink() {
        if (link instanceof Closeable) {
            try {
                ((Closeable) link).close();
            } catch (IOException ignored) {
                // already gone
            }
        }
    }

    /** The EWS state from the lock and status bytes (local ids 6 and 0x49) as a pass/fail line. */
    public static EwsResult syncEws(DmeFlashSession session) {
        q.ObjectRef error = new q.ObjectRef();
        p.Function1 log = x -> session.log.invoke(x);
        Integer lock = showLicenseDialog.readStatus(session, log, error, 6);
        Integer status = showLicenseDialog.readStatus(session, log, error, 0x49);
        ArrayList evidence = new ArrayList();
        evidence.add("lock " + lock + ", status " + status);
        StatusReport report = lock == null && status == null && error.element != null
                ? showLicenseDialog.fromException((Exception) error.element, evidence)
                : showLicenseDialog.fromAnswers(lock, status, evidence);
        return new EwsResult(report.pairing == EwsStatus.Pairing.PAIRED, report.line);
    }
}
