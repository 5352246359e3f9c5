package com.zalrelia.core;

import app.tasks.FlashHelpers;

import java.io.IOException;
import java.util.Locale;

/**
 * The DS2 exchanges the flashers share, all to the DME (0x12): the unlock ("90 42 4D 57 level",
 * then "90 key"), memory reads ("06 a3 a2 a1 a0 len") and the flash operations "07 sub a2 a1 a0 len
 * [data]": 0F check / finish, 06 erase, 02 write. A1 is busy and the request is resent; a flash
 * operation is done when the DME answers A0 with reply byte 8 = 1.
 */
public final class Ds2FlashOps {
    public static final int OK = 0xA0;
    public static final int BUSY = 0xA1;
    /** Bytes per write frame (the guards admit 1..240). */
    public static final int CHUNK = 128;

    public final Link link;

    public Ds2FlashOps(Link link) {
        this.link = link;
    }

    public KwpReply request(long timeoutMs, int... body) throws IOException {
        byte[] frame = FlashHelpers.buildFrame(FlashHelpers.DME, body);
        byte[] reply = link.writeBlock(timeoutMs, frame);
        FlashHelpers.checkDs2Reply(frame, reply);
        return FlashHelpers.parseFrame(reply);
    }

    /** Sends body and resends it every gapMs while the DME answers busy, at most tries times. */
    public KwpReply requestWhileBusy(long timeoutMs, long gapMs, int tries, int... body) throws IOException, InterruptedException {
        KwpReply reply = request(timeoutMs, body);
        for (int i = 1; reply.status == BUSY && i < tries; i++) {
            Thread.sleep(gapMs);
            reply = request(timeoutMs, body);
        }
        return reply;
    }

    /** The user's words for a reply status. */
    public static String describe(int status) {
        switch (status) {
            case BUSY:
                return "The DME stayed busy";
            case 0xA2:
                return "The DME said no (it may need the key ON and the engine OFF)";
            case 0xFF:
                return "The DME can't do that right now (engine running?)";
            default:
                return String.format(Locale.US, "Unexpected reply %02X", status);
        }
    }

    /** True for A0 with reply byte 8 (data byte 5) = 1. */
    public static boolean isDone(KwpReply reply) {
        return reply.status == OK && reply.data.length >= 6 && (reply.data[5] & 0xFF) == 1;
    }

    /**
     * Asks for the unlock and answers the seed with its key. A single zero byte in place of a seed
     * means unlocked at once when acceptNoSeed is set. Returns false when the DME refuses.
     */
    public boolean unlock(boolean acceptNoSeed) throws IOException {
        KwpReply first = request(2000L, 0x90, 0x42, 0x4D, 0x57, Ds2FlashStandIn.UNLOCK_LEVEL);
        if (first.status != OK) {
            return false;
        }
        if (acceptNoSeed && first.data.length == 1 && first.data[0] == 0) {
            return true;
        }
        int[] key = Ds2FlashStandIn.key(first.data);
        KwpReply second = request(2000L, 0x90, key[0], key[1], key[2], key[3]);
        return second.status == OK;
    }

    /** length bytes from address ("06 a3 a2 a1 a0 len", length 1..247); A1 is retried 20 times. */
    public byte[] read(int address, int length) throws IOException, InterruptedException {
        KwpReply reply = requestWhileBusy(1500L, 150L, 20, 0x06, address >>> 24 & 0xFF, address >>> 16 & 0xFF,
                address >>> 8 & 0xFF, address & 0xFF, length);
        if (reply.status != OK || reply.data.length != length) {
            throw new IOException(String.format(Locale.US, "Couldn't read 0x%06X back: %s", address,
                    reply.status != OK ? describe(reply.status) : reply.data.length + " bytes instead of " + length));
        }
        return reply.data;
    }

    /** "07 sub a2 a1 a0 00", resent while busy (every gapMs, at most tries times). */
    public KwpReply operation(int sub, int address, long gapMs, int tries) throws IOException, InterruptedException {
        return requestWhileBusy(3000L, gapMs, tries, 0x07, sub, address >>> 16 & 0xFF, address >>> 8 & 0xFF, address & 0xFF, 0);
    }

    /**
     * Erases the flash block at address: the check (0F) must answer A0, then the erase (06) is
     * resent while busy until the DME reports it done.
     */
    public void erase(int address) throws IOException, InterruptedException {
        KwpReply check = operation(0x0F, address, 150L, 20);
        if (check.status != OK) {
            throw new FlashException(String.format(Locale.US, "The DME won't prepare 0x%06X for erasing: %s. Nothing was erased.",
                    address, describe(check.status)), false, null, 6);
        }
        KwpReply erase = operation(0x06, address, 500L, 600);
        if (!isDone(erase)) {
            throw new FlashException(String.format(Locale.US, "The DME didn't erase 0x%06X: %s", address,
                    erase.status == OK ? "it reported the erase unfinished" : describe(erase.status)), false, null, 6);
        }
    }

    /** Finishes the block at address (0F), resent while busy until the DME reports it done. */
    public void finish(int address) throws IOException, InterruptedException {
        KwpReply reply = operation(0x0F, address, 500L, 240);
        if (!isDone(reply)) {
            throw new FlashException(String.format(Locale.US, "The DME didn't finish the block at 0x%06X: %s", address,
                    reply.status == OK ? "it reported it unfinished" : describe(reply.status)), false, null, 6);
        }
    }

    /** True when bytes[from..from+count) are all FF, which an erase already leaves. */
    public static boolean isBlank(byte[] bytes, int from, int count) {
        for (int i = from; i < from + count; i++) {
            if (bytes[i] != (byte) 0xFF) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes bytes[from..from+count) to address onward in frames of CHUNK bytes ("07 02 a2 a1 a0 n
     * data"), leaving out frames that are all FF. progress gets (bytes done, count) after each frame.
     * Returns the number of frames sent.
     */
    public int write(int address, byte[] bytes, int from, int count, p.p_2 progress) throws IOException, InterruptedException {
        int frames = 0;
        for (int done = 0; done < count; done += CHUNK) {
            int n = Math.min(CHUNK, count - done);
            if (!isBlank(bytes, from + done, n)) {
                int at = address + done;
                int[] body = new int[6 + n];
                body[0] = 0x07;
                body[1] = 0x02;
                body[2] = at >>> 16 & 0xFF;
                body[3] = at >>> 8 & 0xFF;
                body[4] = at & 0xFF;
                body[5] = n;
                for (int i = 0; i < n; i++) {
                    body[6 + i] = bytes[from + done + i] & 0xFF;
                }
                KwpReply reply = requestWhileBusy(3000L, 150L, 20, body);
                if (reply.status != OK) {
                    throw new FlashException(String.format(Locale.US, "The DME refused the write at 0x%06X: %s", at,
                            describe(reply.status)), false, null, 6);
                }
                frames++;
            }
            if (progress != null) {
                progress.invoke(Integer.valueOf(Math.min(done + n, count)), Integer.valueOf(count));
            }
        }
        return frames;
    }
}
