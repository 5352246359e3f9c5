/*
 * Reflashes a DME through a DmeFlashSession: writeTune and writeProgram each run readFlashTimes to
 * unlock the unit, adopt its reported timeouts and enter programming mode, then erase the target
 * area and stream the data with writeSegment. verifySignature then returns to the normal session,
 * asks the DME to check the new image and resets it whether or not the check passes. Failures
 * during unlock, erase or write restore the normal session before rethrowing, while verification
 * runs outside that guard. Progress goes out in stage order UNLOCK, SESSION, ERASE, WRITE, VERIFY,
 * RESET.
 */
package com.zalrelia.core;

import collections.ArrayLists;
import com.zalrelia.pages.LogLineHandler;
import functions.ProgressListener;
import java.io.IOException;
import java.util.Arrays;
import runtime.BitWriter;
import kotlin.jvm.internal.Intrinsics;

public final class DmeFlasher {
    public final LogLineHandler log;
    public final DmeFlashSession session;
    public ProgressListener progress = new ConversionFunction(11);
    /**
     * Timeouts in milliseconds (254 s, 64 s, 2 s); readFlashTimes can raise each one but never
     * lowers it.
     */
    public long eraseTimeoutMs = 254000;
    public long signatureTimeoutMs = 64000;
    public long resetTimeoutMs = 2000;

    public DmeFlasher(Link link, LogLineHandler log, KwpMode mode) {
        Intrinsics.checkNotNullParameter(link, "link");
        Intrinsics.checkNotNullParameter(mode, "mode");
        this.log = log;
        this.session = new DmeFlashSession(link, mode, log);
    }

    /**
     * Sends an erase request holding only bits 16 to 23 of each argument, with the lower bytes
     * zeroed: i = 0x40000 and i2 = 0x20000 go out as 04 00 00 and 02 00 00. It waits up to
     * eraseTimeoutMs and needs a status of 1 in the third reply byte.
     */
    public final void eraseSegment(int i, int i2) throws FlashException {
        long j = this.eraseTimeoutMs;
        DmeFlashSession session = this.session;
        DmeSession2 client = session.client;
        BitWriter request = new BitWriter(5);
        request.add(49);
        request.add(2);
        request.addAll(new int[]{i >>> 16 & 0xff, 0, 0});
        request.add(2);
        request.addAll(new int[]{i2 >>> 16 & 0xff, 0, 0});
        Byte reply = ArrayLists.byteAtOrNull(client.send("erase the flash", request.toArray(), session.client.startTime, j), 2);
        // A reply without a status byte counts as success
        int status;
        if (reply != null) {
            status = reply.byteValue() & 0xff;
        } else {
            status = 1;
        }
        if (status != 1) {
            throw new FlashException(String.format("The DME didn't erase (status %02X)", Arrays.copyOf(new Object[]{Integer.valueOf(status)}, 1)), false, null, 6);
        }

        LogLineHandler logLineHandler = this.log;
        String format = String.format("Erased segment %02X from 0x%06X", Arrays.copyOf(new Object[]{2, Integer.valueOf(i)}, 2));
        logLineHandler.append(format);
    }

    /**
     * Erases from 0x40000, writes the parameter block as segment 2 at 0x40000, then calls
     * verifySignature with 4. An exception from unlock, erase or write is rethrown after
     * restoreNormalQuietly, so verification is never reached in that case.
     */
    public final void writeTune(Ms45Tune ms45Tune) throws FlashException, InterruptedException {
        byte[] parameterBlock = ms45Tune.getParameterBlock();
        try {
            readFlashTimes();
            this.progress.onProgress(Ms45Flasher.Stage.ERASE, 0, 0);
            eraseSegment(262144, 131072);
            writeSegment(new Region("Tune", 2, 262144, parameterBlock));
        } catch (Exception e) {
            this.session.restoreNormalQuietly();
            throw e;
        }
        verifySignature(4, "tune");
    }

    public final void writeProgram(Ms45Tune ms45Tune) throws FlashException, InterruptedException {
        
        // Takes the image from 0x60000 up to 0xFFF40 for segment 2; the erase starts at 0x60000
        // with 0xA0000 as its second argument.
        byte[] copyRange = ArrayLists.copyRange(393216, 1048384, ms45Tune.data);
        byte[] bArr = ms45Tune.mpc;
        // Throws if mpc is null; the copy goes to segment 6 at address 0, which writeSegment's
        // boot-area check does not block because that check covers segment 2 only.
        Intrinsics.checkNotNull(bArr);
        byte[] copyOf = Arrays.copyOf(bArr, bArr.length);
        Intrinsics.checkNotNullExpressionValue(copyOf, "copyOf(...)");

        try {
            readFlashTimes();
            this.progress.onProgress(Ms45Flasher.Stage.ERASE, 0, 0);
            eraseSegment(393216, 655360);
            writeSegment(new Region("Program (external)", 2, 393216, copyRange));
            writeSegment(new Region("Program (MPC internal)", 6, 0, copyOf));
        } catch (Exception e) {
            this.session.restoreNormalQuietly();
            throw e;
        }
        verifySignature(2, "program");
    }

    /**
     * Unlocks, reads the flash times and enters programming mode, in that order. An IOException on
     * the read is swallowed and the defaults stay, as they also do when the first reply byte isn't
     * 98 or fewer than 4 bytes follow index 3.
     */
    public final void readFlashTimes() {
        FlashTimes flashTimes = null;
        this.progress.onProgress(Ms45Flasher.Stage.UNLOCK, 0, 0);
        DmeFlashSession session = this.session;
        session.unlockDme();
        try {
            byte[] sendWithDefaultTimeout = DmeSession2.sendWithDefaultTimeout(session.client, new int[]{34, 37, 1});
            if ((sendWithDefaultTimeout[0] & 0xff) == 98) {
                byte[] copyRange = ArrayLists.copyRange(3, sendWithDefaultTimeout.length, sendWithDefaultTimeout);
                if (copyRange.length >= 8) {
                    // Eight or more payload bytes are read as four 16-bit values at offsets 0, 2,
                    // 4 and 6; four to seven bytes are taken as four single bytes.
                    flashTimes = new FlashTimes(app.tasks.FlashHelpers.readUInt16(copyRange, 0), app.tasks.FlashHelpers.readUInt16(copyRange, 2), app.tasks.FlashHelpers.readUInt16(copyRange, 4), app.tasks.FlashHelpers.readUInt16(copyRange, 6));
                } else if (copyRange.length >= 4) {
                    flashTimes = new FlashTimes(copyRange[0] & 0xff, copyRange[1] & 0xff, copyRange[2] & 0xff, copyRange[3] & 0xff);
                }
            }
        } catch (IOException unused) {
            // Without the flash times the default timeouts stay
        }

        if (flashTimes != null) {
            int resetS = flashTimes.resetS;
            int signatureS = flashTimes.signatureS;
            int eraseS = flashTimes.eraseS;
            
            this.log.append("DME flash times: erase " + eraseS + " s, signature " + signatureS + " s, reset " + resetS + " s");
            // Times outside the accepted ranges are logged but ignored. An erase time of 300 s
            // gives max(254000, 305000) = 305000 ms; signature works the same way, while reset
            // adds no 5 s margin, so 5 s becomes 5000 ms.
            if (250 <= eraseS && eraseS < 601) {
                long j = this.eraseTimeoutMs;
                this.eraseTimeoutMs = Math.max(j, (eraseS + 5) * 1000L);
            }
            if (60 <= signatureS && signatureS < 601) {
                long j2 = this.signatureTimeoutMs;
                this.signatureTimeoutMs = Math.max(j2, (signatureS + 5) * 1000L);
            }
            if (1 <= resetS && resetS < 31) {
                long j3 = this.resetTimeoutMs;
                this.resetTimeoutMs = Math.max(j3, resetS * 1000L);
            }
        }
        this.progress.onProgress(Ms45Flasher.Stage.SESSION, 0, 0);
        session.enterProgrammingMode();
    }

    /**
     * Logs the programming status before and after sending the check with argument i (4 for the
     * tune, 2 for the program) under signatureTimeoutMs. Only a third reply byte of 1 passes; a
     * shorter reply counts as 0 and fails.
     */
    public final void verifySignature(int i, String str) throws FlashException {
        
        this.session.restoreNormalSession();
        this.progress.onProgress(Ms45Flasher.Stage.VERIFY, 0, 0);

        int i2 = this.session.readProgrammingStatus();
        LogLineHandler logLineHandler = this.log;

        String format = String.format("Programming status before the " + str + " check: %02X", Arrays.copyOf(new Object[]{Integer.valueOf(i2)}, 1));
        logLineHandler.append(format);
        long j = this.signatureTimeoutMs;
        
        byte[] sendDmeApp = DmeSession2.sendDmeApp(this.session.client, "check the signature", new int[]{49, 9, i}, 0L, j, 4);
        Byte reply = ArrayLists.byteAtOrNull(sendDmeApp,2);
        int iAt = reply != null ? reply.byteValue() & 0xff : 0;

        boolean z = iAt == 1;

        int i3 = this.session.readProgrammingStatus();
        String format1 = String.format("Programming status after the " + str + " check: %02X", Arrays.copyOf(new Object[]{Integer.valueOf(i3)}, 1));
        logLineHandler.append(format1);
        // A failed check still resets the DME before throwing, and the message reports the status
        // read after the check, not the reply byte.
        if (!z) {
            this.progress.onProgress(Ms45Flasher.Stage.RESET, 0, 0);
            this.session.resetDme();
            throw new FlashException(String.format("The DME rejected the " + str + " signature (status %02X). It won't run this " + str + ": flash it again.", Arrays.copyOf(new Object[]{Integer.valueOf(i3)}, 1)), false, null, 6);
        }
        this.progress.onProgress(Ms45Flasher.Stage.RESET, 0, 0);
        this.session.resetDme();
    }

    /**
     * Announces the transfer with the address high byte, segment number and 3-byte size, streams
     * the data in blocks sized from the reply, then closes with a request carrying the same
     * header. Bits of dmeAddr below 16 are not sent.
     */
    public final void writeSegment(Region region) throws FlashException, InterruptedException {

        int repliedStatus;
        int i = region.seg;
        String str = region.name;
        byte[] bArr2 = region.data;
        int i2 = region.dmeAddr;
        if (i == 2 && i2 < 262144) {
            throw new FlashException(String.format("Refusing to write the boot area (0x%06X)", Arrays.copyOf(new Object[]{Integer.valueOf(i2)}, 1)), false, null, 6);
        }
        int size = bArr2.length;
        DmeFlashSession session = this.session;
        BitWriter request = new BitWriter(5);
        request.add(52);
        int segmentHigh = i2 >>> 16 & 0xff;
        request.addAll(new int[]{segmentHigh, 0, 0});
        request.add(i);
        request.add(0);
        // Size goes out big-endian in its low 24 bits: 1000 = 0x0003E8 becomes 00 03 E8.
        request.addAll(new int[]{size >>> 16 & 0xff, size >>> 8 & 0xff, size & 0xff});
        final byte[] status = DmeSession2.sendDmeApp(session.client, "accept the download", request.toArray(), 0L, 0L, 12);

        // Block size the DME reports in its reply; 253 when it gives none usable
        int iMin;
        if (status.length == 2) {
            repliedStatus = status[1] & 0xff;
        } else if (status.length == 3) {
            repliedStatus = ((status[1] & 0xff) << 8) | (status[2] & 0xff);
        } else {
            repliedStatus = 0;
        }
        // A two-byte reply whose second byte is 0x80 gives 128, so blocks of 127 bytes; values 0,
        // 1 or 255 and above fall back to 253.
        if (2 <= repliedStatus && repliedStatus < 255) {
            iMin = repliedStatus - 1;
        } else {
            iMin = 253;
        }


        this.progress.onProgress(Ms45Flasher.Stage.WRITE, 0, bArr2.length);
        int i3 = 0;
        while (i3 < bArr2.length) {
            // Each block spans i3 up to at most i3 + iMin, so 1000 bytes in 253-byte blocks go out
            // as 253, 253, 253 and 241.
            byte[] bArrCopyRange = ArrayLists.copyRange(i3, Math.min(bArr2.length, iMin + i3), bArr2);
            int iLimit = 0;
            while (true) {
                try {
                    session.uploadData(bArrCopyRange);
                    break;
                } catch (KwpRefused e) {
                    int code = e.code;
                    // Code 33 is retried up to three times
                    if (code == 33) {
                        // The same block is resent after each 200 ms pause, giving four attempts
                        // in all; a fourth refusal with code 33, or any other code at once, ends
                        // the write with the block's offset.
                        int i4 = iLimit + 1;
                        if (iLimit < 3) {
                            Thread.sleep(200L);
                            iLimit = i4;
                            continue;
                        }
                    }
                    throw new FlashException(String.format(
                                "The DME refused the data at %s +0x%05X: %s",
                                Arrays.copyOf(new Object[]{str, Integer.valueOf(i3), KwpCodec.describeError(code)}, 3)
                            ), false, null, 6);
                } catch (IOException e2) {
                    throw new FlashException(String.format("Lost the DME while writing %s at +0x%05X: %s", Arrays.copyOf(new Object[]{str, Integer.valueOf(i3), e2.getMessage()}, 3)), false, null, 6);
                }
            }
            this.progress.onProgress(Ms45Flasher.Stage.WRITE, Math.min(bArr2.length, iMin + i3), bArr2.length);
            i3 += iMin;
        }
        int length2 = bArr2.length;
        BitWriter finish = new BitWriter(5);
        finish.add(55);
        finish.addAll(new int[]{segmentHigh, 0, 0});
        finish.add(i);
        finish.add(0);
        finish.addAll(new int[]{length2 >>> 16 & 0xff, length2 >>> 8 & 0xff, length2 & 0xff});
        DmeSession2.sendDmeApp(session.client, "finish the transfer", finish.toArray(), 0L, 0L, 12);
        this.log.append(String.format(str + ": wrote " + bArr2.length + " bytes to segment %02X 0x%06X", Arrays.copyOf(new Object[]{Integer.valueOf(i), Integer.valueOf(i2)}, 2)));
    }
}
