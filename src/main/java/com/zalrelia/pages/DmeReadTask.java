/*
 * Drives one DME read over a cable link and hands the outcome to the page on the UI thread. Mode 0
 * receives an Exception and reports its message through a TuneUpdateTask that carries no data. Any
 * other mode receives a Link and reads. An MS45 session runs when AppState.activeKey is set;
 * otherwise identification and family detection choose a FlashProfile, and then the MSS54, MS41 or
 * MS42/MS43 reader runs. Each path checks the image, builds a file name from family, part number,
 * log name, size and a status suffix, and posts a save task carrying $autoReadTicket.
 */
package com.zalrelia.pages;

import app.tasks.DmeInfo;
import app.tasks.FlashHelpers;
import app.tasks.StorageManager;
import app.tasks.TextHelper;

import com.zalrelia.MainActivity;
import com.zalrelia.core.BlockChecksum;
import com.zalrelia.core.ChecksumResult;
import com.zalrelia.core.Diagnostic;
import com.zalrelia.core.DmeDetector;
import com.zalrelia.core.DmeFamily;
import com.zalrelia.core.DmeReader;
import com.zalrelia.core.DmeSession;
import com.zalrelia.core.FlashProfile;
import com.zalrelia.core.FlashReadFunction;
import com.zalrelia.core.HexPair;
import com.zalrelia.core.KwpMode;
import com.zalrelia.core.LiveDetection;
import com.zalrelia.core.Link;
import com.zalrelia.core.Ms41Identity;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.ParsedBlock;
import com.zalrelia.core.Ms41Support;
import com.zalrelia.core.GuardedLink;
import com.zalrelia.core.ReadOnlyGate;
import com.zalrelia.core.ReadSpan;
import com.zalrelia.core.TuneChecksums;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneFileInspector;
import com.zalrelia.core.Verdict;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class DmeReadTask implements p.l_2 {
    public final int mode;
    public final ConnectTunePage this$0;
    public final boolean $fullRead;
    public final long $autoReadTicket;

    public DmeReadTask(ConnectTunePage readScreen, boolean z, long j, int i) {
        this.mode = i;
        this.this$0 = readScreen;
        this.$fullRead = z;
        this.$autoReadTicket = j;
    }

    @Override
    public final Object b(Object obj) {
        String str;
        int i = this.mode;
        ConnectTunePage readScreen = this.this$0;
        boolean z = this.$fullRead;
        long j = this.$autoReadTicket;
        switch (i) {
            case 0:
                Exception error = (Exception) obj;
                String message = error.getMessage();
                if (message == null) {
                    message = "Unknown error";
                }
                // Reports the failure with null image data, the MS43 layout and e.z.a as the range
                // list. $fullRead and $autoReadTicket pass through unchanged.
                TuneUpdateTask tuneUpdateTask = new TuneUpdateTask(readScreen, null, message, z, FlashProfile.ms43Layout, e.z.a, j);
                readScreen.activity.runOnUiThread(tuneUpdateTask);
                return kotlin.Unit.INSTANCE;
            default:
                Link link = (Link) obj;
                // Collects the labels of checksums that don't match. A path replaces this only
                // when it builds a list, so an image that fails to parse leaves it at e.z.a.
                Collection emptyList = e.z.a;
                Ms45Ident ms45Ident = AppState.activeKey;
                // This note is added to the progress text when the link can't run at fast speed.
                // On the detection path it is cleared to "" when the link reports open.
                String str2 = " (this adapter can't do fast speed, so it's slow)";
                String str3 = "";
                String str4 = "_BADSUM";
                String str5 = "read";
                // A stored MS45 identity skips detection entirely and reads through a DmeSession
                // using that identity's KWP mode.
                if (ms45Ident != null) {
                    MainActivity activity2 = readScreen.activity;
                    KwpMode kwpMode = ms45Ident.mode;
                    // BMW_FAST needs the link at 115200 baud before the session starts. The
                    // IOException from setMode is rethrown, undeclared, through sneakyThrow.
                    if (kwpMode == KwpMode.BMW_FAST) {
                        try {
                            link.setMode(115200, false);
                        } catch (java.io.IOException e) {
                            throw DmeReadTask.<RuntimeException>sneakyThrow(e);
                        }
                    }
                    DmeConnectCallback dmeConnectCallback = new DmeConnectCallback(readScreen, 20);
                    DmeSession dmeSession = new DmeSession(link, kwpMode, dmeConnectCallback);
                    // The slow-speed note is shown only when the link isn't open and the mode
                    // isn't BMW_FAST.
                    String slowNote = link.isOpen() || kwpMode == KwpMode.BMW_FAST ? str3 : str2;
                    dmeSession.state = new StageProgressListener(readScreen, slowNote, 2);
                    Ms45Tune tune;
                    // A full read and a calibration read differ in the byte count and in the
                    // FlashReadFunction mode given to runRead. 118784 is 116 × 1024, which matches
                    // the "116K" tag.
                    if (z) {
                        tune = (Ms45Tune) dmeSession.runRead(1507328, new FlashReadFunction(dmeSession, 1));
                    } else {
                        tune = (Ms45Tune) dmeSession.runRead(118784, new FlashReadFunction(dmeSession, 0));
                    }
                    // The parameter block is checked for both read sizes. The whole image is
                    // checked only on a full read, which needs tune.mpc; checkNotNull throws if
                    // that is null.
                    boolean isValidBlock = BlockChecksum.isValidBlock(tune.getParameterBlock());
                    boolean isValidImage;
                    if (z) {
                        byte[] mpc = tune.mpc;
                        kotlin.jvm.internal.Intrinsics.checkNotNull(mpc);
                        isValidImage = FlashHelpers.isValidImage(tune.data, mpc);
                    } else {
                        isValidImage = true;
                    }
                    // Either check failing adds _BADSUM, for example
                    // DME_MS45_<part>_<log>_1MB_BADSUM.bin.
                    String badSumSuffix = !isValidBlock || !isValidImage ? str4 : str3;
                    // An empty part number falls back to "read" before it is sanitized.
                    String str6 = ms45Ident.partNumber.isEmpty() ? str5 : ms45Ident.partNumber;
                    String sanitizeName = StorageManager.sanitizeName(str6);
                    String nextLogName = MainActivity.nextLogName();
                    String sizeTag = z ? "1MB" : "116K";
                    String sb2 = TextHelper.buildFiveParts("DME_MS45_", sanitizeName, "_", nextLogName, "_")
                            .append(sizeTag).append(badSumSuffix).append(".bin").toString();
                    // Saving runs on the UI thread, and both check results travel with the tune.
                    BackupSaveTask backupSaveTask = new BackupSaveTask(readScreen, j, sb2, tune, isValidBlock, isValidImage);
                    activity2.runOnUiThread(backupSaveTask);
                } else {
                    DmeInfo dmeInfo = null;
                    // Identification failures are swallowed. A null dmeInfo leaves the firmware
                    // ID, part number and MS number unknown, and later names the file "read".
                    try {
                        dmeInfo = readScreen.activity.identWithRetry(link);
                    } catch (Exception e2) {
                    }
                    // On this path an open link clears the slow-speed note for every progress
                    // listener below.
                    if (link.isOpen()) {
                        str2 = "";
                    }
                    String str7 = dmeInfo != null ? dmeInfo.fwId : null;
                    String str8 = dmeInfo != null ? dmeInfo.partNumber : null;
                    FlashProfile flashProfile;
                    // Labeled block: the first test that settles a profile breaks out, so the
                    // order sets priority. The order is tune-file name, MS43 software ID, MS41
                    // probe, then detectDme.
                    detect:
                    {
                        if (DmeDetector.isTuneFileName(str7)) {
                            flashProfile = FlashProfile.ms42Layout;
                            break detect;
                        }
                        if (DmeDetector.isMs43SoftwareId(str7)) {
                            flashProfile = FlashProfile.ms43Layout;
                            break detect;
                        }
                        // The MS41 probe runs only when identification gave an MS number. A probe
                        // that throws or returns null falls through to detectDme.
                        if ((dmeInfo != null ? dmeInfo.msNumber() : null) != null) {
                            Ms41Identity probedMs41 = null;
                            try {
                                ReadOnlyGate probeGate = new ReadOnlyGate(link, new DmeConnectCallback(readScreen, 14));
                                DmeReader probeReader = new DmeReader(probeGate, FlashProfile.ms41Layout, new DmeConnectCallback(readScreen, 15));
                                probedMs41 = Ms41Support.probeTune(probeReader, new DmeConnectCallback(readScreen, 16));
                            } catch (Exception e3) {
                            }
                            if (probedMs41 != null) {
                                flashProfile = readScreen.classifyMs41(probedMs41, dmeInfo);
                                break detect;
                            }
                        }
                        Verdict verdict = null;
                        try {
                            DmeConnectCallback dmeConnectCallback2 = new DmeConnectCallback(readScreen, 17);
                            // Detection uses the identified part number, which may be null.
                            // Exceptions leave verdict null.
                            verdict = DmeDetector.detectDme(link, str8, dmeConnectCallback2);
                        } catch (Exception e3) {
                        }
                        // The verdict is logged before use. The family appears only when the
                        // verdict is confirmed, for example "DME type: MS42 (<evidence>)".
                        if (verdict != null) {
                            StringBuilder sb3 = new StringBuilder("DME type: ");
                            if (verdict.confirmed) {
                                str = verdict.family.name();
                            } else {
                                str = "not confirmed, not reading";
                            }
                            sb3.append(str);
                            sb3.append(" (");
                            sb3.append(verdict.evidence);
                            sb3.append(")");
                            readScreen.activity.logMessage(sb3.toString());
                        }
                        // Only a confirmed MS42 or MS43 verdict selects those layouts. Anything
                        // else goes to the MSS-type result, then to the verdict's MS41 identity.
                        if (verdict != null && verdict.confirmed && verdict.family == DmeFamily.MS42) {
                            flashProfile = FlashProfile.ms42Layout;
                        } else if (verdict != null && verdict.confirmed && verdict.family == DmeFamily.MS43) {
                            flashProfile = FlashProfile.ms43Layout;
                        } else {
                            LiveDetection liveDetection = verdict != null ? verdict.mss54 : null;
                            if (liveDetection != null) {
                                String str9 = liveDetection.type;
                                String str10 = str9 + " (" + TuneFileInspector.carModelFor(str9) + ")";
                                // An MSS-type software answer needs a confirmed verdict with
                                // family MSS54. An unconfirmed verdict or any other confirmed
                                // family throws, naming the type and car model, before anything is
                                // read.
                                if (!verdict.confirmed) {
                                    throw new IllegalStateException("This DME's software says " + str10 + ", but its boot sector doesn't agree, so VaneWorks won't read it. Nothing was read.");
                                }
                                if (verdict.family != DmeFamily.MSS54) {
                                    throw new IllegalStateException("This is an " + str10 + ". VaneWorks can't read the " + str9 + " yet (it's 1 MB and laid out differently from the MSS54). Nothing was read.");
                                }
                                flashProfile = FlashProfile.mss54Layout;
                            } else {
                                Ms41Identity ms41Identity = verdict != null ? verdict.ms41 : null;
                                // With no MSS or MS41 result, or no verdict at all, the read stops
                                // with an explanation. The verdict's evidence is used when
                                // present.
                                if (ms41Identity == null) {
                                    String str11 = verdict != null ? verdict.evidence : null;
                                    if (str11 == null) {
                                        str11 = "it didn't answer the check";
                                    }
                                    throw new IllegalStateException("VaneWorks couldn't tell whether this DME is an MS42 or an MS43 (" + str11 + "). They keep the tune in different places, so reading it the wrong way would give a file that looks right but isn't. Nothing was read.\n\nCheck the cable and that the ignition is on, then try again.");
                                }
                                flashProfile = readScreen.classifyMs41(ms41Identity, dmeInfo);
                            }
                        }
                    }
                    // MSS54 and MS41 reads need beta access and throw before touching the flash
                    // without it.
                    if (flashProfile.family == DmeFamily.MSS54) {
                        MainActivity mainActivity = readScreen.activity;
                        if (!mainActivity.hasBetaAccess()) {
                            throw new IllegalStateException("MSS54 reading is in early development with minimal testing, so it needs a key with beta access. Nothing was read.");
                        }
                        DmeConnectCallback dmeConnectCallback3 = new DmeConnectCallback(readScreen, 18);
                        // GuardedLink wraps the link for the MSS54 reader. The reader takes the
                        // full regions or only the calibration regions.
                        GuardedLink mss54Gate = new GuardedLink(link, dmeConnectCallback3);
                        DmeConnectCallback dmeConnectCallback4 = new DmeConnectCallback(readScreen, 19);
                        DmeReader dmeReader = new DmeReader(mss54Gate, flashProfile, dmeConnectCallback4);
                        List<ReadSpan> list = z ? flashProfile.regions : flashProfile.calibrationRegions;
                        // The sum of span lengths gives the progress total; for example, two spans
                        // of 16384 bytes total 32768.
                        int i5 = 0;
                        for (ReadSpan readSpan : list) {
                            i5 += readSpan.len;
                        }
                        q.m_2 selection = new q.m_2();
                        q.n_2 stageText = new q.n_2();
                        stageText.value = "";
                        dmeReader.progress = new PageProgressTask(stageText, selection, list, readScreen, i5, str2);
                        // The core DmeReadTask with mode 1 reads the full image and mode 2 reads
                        // the calibration part, both through runAtFastSpeed.
                        byte[] runAtFastSpeed = z ? (byte[]) dmeReader.runAtFastSpeed(new com.zalrelia.core.DmeReadTask(dmeReader, 1))
                                : (byte[]) dmeReader.runAtFastSpeed(new com.zalrelia.core.DmeReadTask(dmeReader, 2));
                        // These are the ranges the DME refused. Any entry marks the file
                        // _INCOMPLETE and stops currentLink from being updated.
                        List list2 = e.q_2.c1(dmeReader.readRanges);
                        int errorCount = dmeReader.errorCount;
                        if (errorCount > 0) {
                            mainActivity.logMessage(errorCount + " bytes were refused by the DME and left as FF: " + e.q_2.K0(list2, null, null, null, new ValueFormatter(24), 31));
                        }
                        MssImage mssImage;
                        try {
                            // An image without a usable software ID leaves mssImage null, which
                            // later marks the file _BADSUM.
                            mssImage = new MssImage(runAtFastSpeed);
                        } catch (Exception e4) {
                            mainActivity.logMessage("MSS54 read doesn't hold a usable software ID: " + e4.getMessage());
                            mssImage = null;
                        }
                        if (mssImage != null) {
                            Iterable checksums = mssImage.getChecksums();
                            ArrayList arrayList = new ArrayList();
                            // Keeps each checksum pair whose values don't match; only their labels
                            // go on.
                            for (Object element : checksums) {
                                if (!((HexPair) element).isMatch()) {
                                    arrayList.add(element);
                                }
                            }
                            ArrayList arrayList2 = new ArrayList(e.s.v0(arrayList));
                            Iterator it = arrayList.iterator();
                            while (it.hasNext()) {
                                arrayList2.add(((HexPair) it.next()).label);
                            }
                            emptyList = arrayList2;
                        }
                        if (!emptyList.isEmpty()) {
                            TextHelper.logJoined(mainActivity, "Read checksums don't match: ", e.q_2.K0(emptyList, null, null, null, null, 63), " (file marked BADSUM)");
                        }
                        // Precedence is _INCOMPLETE over _BADSUM, so a partial read never carries
                        // _BADSUM.
                        String mssSuffix = "";
                        if (!list2.isEmpty()) {
                            mssSuffix = "_INCOMPLETE";
                        } else if (mssImage == null || !emptyList.isEmpty()) {
                            mssSuffix = str4;
                        }
                        // Only a complete read with a parsed image updates the firmware ID in
                        // currentLink and refreshes the page on the UI thread.
                        if (dmeInfo != null && mssImage != null && list2.isEmpty()) {
                            mainActivity.currentLink = DmeInfo.withFwId(dmeInfo, mssImage.idText);
                            mainActivity.runOnUiThread(new ClusterRunnable(readScreen, 8));
                        }
                        // Without identification the name part is the literal "read"; with it, the
                        // name part is the sanitized part number.
                        String sanitizeName2 = dmeInfo != null ? StorageManager.sanitizeName(dmeInfo.partNumber) : str5;
                        String nextLogName2 = MainActivity.nextLogName();
                        // The size tag follows the kind of read, not the number of bytes actually
                        // returned.
                        String sizeTag2 = z ? "512K" : "32K";
                        String sb5 = TextHelper.buildFiveParts("DME_MSS54_", sanitizeName2, "_", nextLogName2, "_")
                                .append(sizeTag2).append(mssSuffix).append(".bin").toString();
                        // Hands the name, the parsed image (possibly null), the raw bytes and the
                        // refused ranges to the UI thread for saving.
                        ReadResultTask2 readResultTask2 = new ReadResultTask2(readScreen, j, sb5, mssImage, runAtFastSpeed, list2);
                        mainActivity.runOnUiThread(readResultTask2);
                    } else if (flashProfile.family == DmeFamily.MS41) {
                        MainActivity mainActivity2 = readScreen.activity;
                        if (!mainActivity2.hasBetaAccess()) {
                            throw new IllegalStateException("MS41 reading is in early development with minimal testing, so it needs a key with beta access. Nothing was read.");
                        }
                        DmeConnectCallback dmeConnectCallback5 = new DmeConnectCallback(readScreen, 21);
                        // MS41 reads go through a ReadOnlyGate and Ms41Support.readImage. That
                        // returns the bytes plus refused ranges (items) and places that gave
                        // conflicting bytes (values).
                        ReadOnlyGate readOnlyGate = new ReadOnlyGate(link, dmeConnectCallback5);
                        DmeConnectCallback dmeConnectCallback6 = new DmeConnectCallback(readScreen, 22);
                        DmeReader dmeReader2 = new DmeReader(readOnlyGate, flashProfile, dmeConnectCallback6);
                        List<ReadSpan> list3 = z ? flashProfile.regions : flashProfile.calibrationRegions;
                        int i6 = 0;
                        for (ReadSpan readSpan2 : list3) {
                            i6 += readSpan2.len;
                        }
                        q.m_2 selection2 = new q.m_2();
                        q.n_2 stageText2 = new q.n_2();
                        stageText2.b = "";
                        dmeReader2.progress = new ProgressCallback(stageText2, readScreen, selection2, list3, i6);
                        ParsedBlock readImage = Ms41Support.readImage(dmeReader2, z, new DmeConnectCallback(readScreen, 23));
                        List list4 = readImage.values;
                        byte[] Bytes = readImage.bytes;
                        List list5 = readImage.items;
                        if (!list5.isEmpty()) {
                            int i7 = 0;
                            Iterator it2 = list5.iterator();
                            while (it2.hasNext()) {
                                t.b_2 range = (t.d_2) it2.next();
                                // Ranges are inclusive at both ends: a range from 0x100 to 0x10F
                                // counts 16 bytes.
                                i7 += range.b - range.a + 1;
                            }
                            mainActivity2.logMessage(i7 + " bytes were refused by the DME and left as FF: " + e.q_2.K0(list5, null, null, null, new ValueFormatter(25), 31));
                        }
                        if (!list4.isEmpty()) {
                            mainActivity2.logMessage("The DME gave different bytes for the same place (file marked BADREAD): " + e.q_2.K0(readImage.values, null, null, null, new ValueFormatter(26), 31));
                        }
                        Ms41Ecu ms41Image;
                        try {
                            // A failed parse leaves ms41Image null. That skips the checksum log
                            // and marks the file _BADSUM unless an earlier suffix wins.
                            ms41Image = new Ms41Ecu(Bytes, null);
                        } catch (Exception e5) {
                            mainActivity2.logMessage("MS41 read doesn't hold a usable CAL ID: " + e5.getMessage());
                            ms41Image = null;
                        }
                        if (ms41Image != null) {
                            // Every check is logged, passing or not. Only the bad names feed the
                            // suffix.
                            for (Diagnostic diagnostic : (List<Diagnostic>) ms41Image.getAllChecks()) {
                                mainActivity2.logMessage("MS41 checksum " + diagnostic.title + ": " + diagnostic.detail);
                            }
                        }
                        if (ms41Image != null) {
                            emptyList = ms41Image.getBadChecksumNames();
                        }
                        if (!emptyList.isEmpty()) {
                            TextHelper.logJoined(mainActivity2, "Read checksums don't match: ", e.q_2.K0(emptyList, null, null, null, null, 63), " (file marked BADSUM; the tune may be modified)");
                        }
                        // Precedence is _INCOMPLETE, then _BADREAD, then _BADSUM.
                        String ms41Suffix = "";
                        if (!list5.isEmpty()) {
                            ms41Suffix = "_INCOMPLETE";
                        } else if (!list4.isEmpty()) {
                            ms41Suffix = "_BADREAD";
                        } else if (ms41Image == null || !emptyList.isEmpty()) {
                            ms41Suffix = str4;
                        }
                        String str12 = ms41Image != null ? ms41Image.program : null;
                        // The firmware ID becomes the label plus the program, and only for a read
                        // with no refused or conflicting bytes.
                        if (dmeInfo != null && str12 != null && list5.isEmpty() && list4.isEmpty()) {
                            mainActivity2.currentLink = DmeInfo.withFwId(dmeInfo, ms41Image.label + " " + str12);
                            mainActivity2.runOnUiThread(new ClusterRunnable(readScreen, 9));
                        }
                        String sanitizeName3 = dmeInfo != null ? StorageManager.sanitizeName(dmeInfo.partNumber) : str5;
                        String nextLogName3 = MainActivity.nextLogName();
                        // For example, DME_MS41_<part>_<log>_24K_BADREAD.bin is a calibration read
                        // with conflicting bytes.
                        String sizeTag3 = z ? "256K" : "24K";
                        String sb7 = TextHelper.buildFiveParts("DME_MS41_", sanitizeName3, "_", nextLogName3, "_")
                                .append(sizeTag3).append(ms41Suffix).append(".bin").toString();
                        // This ReadResultTask2 constructor takes the whole ParsedBlock first,
                        // unlike the MSS54 call.
                        ReadResultTask2 readResultTask22 = new ReadResultTask2(readImage, readScreen, j, sb7, ms41Image, Bytes);
                        mainActivity2.runOnUiThread(readResultTask22);
                    } else {
                        // MS42 and MS43 read straight over the link, without a gate.
                        DmeConnectCallback dmeConnectCallback7 = new DmeConnectCallback(readScreen, 13);
                        DmeReader dmeReader3 = new DmeReader(link, flashProfile, dmeConnectCallback7);
                        int i8 = 0;
                        // The progress total is the summed region lengths for a full read and the
                        // profile's block size for a calibration read.
                        if (z) {
                            for (ReadSpan readSpan3 : flashProfile.regions) {
                                i8 += readSpan3.len;
                            }
                        } else {
                            i8 = flashProfile.blockSize;
                        }
                        q.m_2 selection3 = new q.m_2();
                        q.n_2 stageText3 = new q.n_2();
                        stageText3.value = "";
                        dmeReader3.progress = new PageProgressTask(stageText3, selection3, flashProfile, readScreen, z, i8, str2);
                        byte[] runAtFastSpeed2 = z ? (byte[]) dmeReader3.runAtFastSpeed(new com.zalrelia.core.DmeReadTask(dmeReader3, 1))
                                : (byte[]) dmeReader3.runAtFastSpeed(new com.zalrelia.core.DmeReadTask(dmeReader3, 2));
                        List list6 = e.q_2.c1(dmeReader3.readRanges);
                        // Software part number: 12 bytes at offset 64 of the calibration area
                        int partOffset = (z ? flashProfile.totalSize : 0) + 64;
                        // new String throws if the buffer is shorter than partOffset + 12. A null
                        // result from extractPartNumber leaves currentLink unchanged.
                        String extractPartNumber = FlashHelpers.extractPartNumber(new String(runAtFastSpeed2, partOffset, 12, w.a_2.e));
                        if (dmeInfo != null && extractPartNumber != null) {
                            readScreen.activity.currentLink = DmeInfo.withFwId(dmeInfo, extractPartNumber);
                            readScreen.activity.runOnUiThread(new ClusterRunnable(readScreen, 7));
                        }
                        int errorCount3 = dmeReader3.errorCount;
                        if (errorCount3 > 0) {
                            readScreen.activity.logMessage(errorCount3 + " bytes were refused by the DME and left as FF: " + e.q_2.K0(list6, null, null, null, new ValueFormatter(22), 31));
                        }
                        // A full read only counts as incomplete when a refused range reaches past the first 64 KB
                        boolean z2 = false;
                        if (z) {
                            for (Object rangeObject : list6) {
                                if (((t.d_2) rangeObject).b >= 65536) {
                                    z2 = true;
                                    break;
                                }
                            }
                        } else {
                            // A calibration read is incomplete on any refused range.
                            z2 = !list6.isEmpty();
                        }
                        // Checksums are skipped on an incomplete read. A checksum exception is
                        // logged and marks the file BADSUM.
                        if (!z2) {
                            try {
                                // The ms42Layout profile is parsed as Ms42TuneFile, and every
                                // other profile here as TuneData2.
                                List<ChecksumResult> allBlocks = TuneChecksums.readAllBlocks(kotlin.jvm.internal.Intrinsics.areEqual(flashProfile, FlashProfile.ms42Layout) ? new Ms42TuneFile(runAtFastSpeed2) : new TuneData2(runAtFastSpeed2));
                                ArrayList arrayList3 = new ArrayList();
                                for (Object obj2 : allBlocks) {
                                    ChecksumResult checksumResult = (ChecksumResult) obj2;
                                    // Invalid blocks are kept, except the one at the boot block's
                                    // descriptor address, which is never reported.
                                    if (!checksumResult.isValid() && !kotlin.jvm.internal.Intrinsics.areEqual(checksumResult.block, TuneChecksums.bootBlock.descriptorAddr)) {
                                        arrayList3.add(obj2);
                                    }
                                }
                                ArrayList arrayList4 = new ArrayList(e.s.v0(arrayList3));
                                Iterator it3 = arrayList3.iterator();
                                while (it3.hasNext()) {
                                    arrayList4.add(((ChecksumResult) it3.next()).block);
                                }
                                emptyList = arrayList4;
                            } catch (Exception e6) {
                                readScreen.activity.logMessage("Read checksums couldn't be computed: " + e6.getMessage());
                                // A failing computation gives a one-item list, so the file still
                                // gets _BADSUM.
                                emptyList = Collections.singletonList("checksum check failed");
                            }
                        }
                        if (!emptyList.isEmpty()) {
                            TextHelper.logJoined(readScreen.activity, "Read checksums don't match: ", e.q_2.K0(emptyList, null, null, null, null, 63), " (file marked BADSUM)");
                        }
                        // For example, a full MS42 read with a bad block gives
                        // DME_MS42_<part>_<log>_512K_BADSUM.bin.
                        String tuneSuffix = z2 ? "_INCOMPLETE" : !emptyList.isEmpty() ? str4 : str3;
                        // The calibration size tag is blockSize/1024 followed by K, so a block
                        // size of 32768 gives "32K".
                        String concatIntString = z ? "512K" : TextHelper.concatIntString(flashProfile.blockSize / 1024, "K");
                        String familyPrefix = flashProfile.equals(FlashProfile.ms42Layout) ? "MS42_" : str3;
                        String sanitizeName4 = dmeInfo != null ? StorageManager.sanitizeName(dmeInfo.partNumber) : str5;
                        String nextLogName4 = MainActivity.nextLogName();
                        String appendToBuilderFour = TextHelper.appendToBuilderFour(TextHelper.buildFiveParts("DME_", familyPrefix, sanitizeName4, "_", nextLogName4), "_", concatIntString, tuneSuffix, ".bin");
                        // The refused ranges go to the page along with the bytes, the layout and
                        // $autoReadTicket.
                        TuneUpdateTask tuneUpdateTask2 = new TuneUpdateTask(readScreen, runAtFastSpeed2, appendToBuilderFour, z, flashProfile, list6, j);
                        readScreen.activity.runOnUiThread(tuneUpdateTask2);
                    }
                }
                return kotlin.Unit.INSTANCE;
        }
    }

    /**
     * Throws any Throwable unchecked, so the IOException from setMode leaves b without a wrapper.
     * The return type only lets the call sit after throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
