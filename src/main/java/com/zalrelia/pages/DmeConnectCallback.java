/*
 * Runs one of several callbacks, chosen by caseId, through accept(). Case 0 maps an asset name to
 * its bytes, case 1 asks MainActivity to confirm replacing the tune from a file, and case 2
 * forgets the current DME after a connection error and posts PageTask kind 6. Case 3 is the
 * connect path: it identifies the DME on a link, probes in turn for its firmware identity, stores
 * the result in activity.currentLink and posts ClusterRunnable updates to the UI thread. Every id
 * from 4 up logs the string it gets, and case 3 creates such instances as log sinks for the
 * readers it builds. Throwables, checked ones included, leave accept() unwrapped through
 * sneakyThrow.
 */
package com.zalrelia.pages;

import com.zalrelia.MainActivity;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public final class DmeConnectCallback implements p.ResultCallback {
    public final int caseId;
    public final ConnectTunePage screen;

    /**
     * The page comes first and the case id second, the reverse of the field order.
     */
    public DmeConnectCallback(ConnectTunePage readScreen, int i) {
        this.caseId = i;
        this.screen = readScreen;
    }

    @Override
    public final Object accept(Object obj) {
        try {
            switch (this.caseId) {
                case 0: {
                    ConnectTunePage readScreen = this.screen;
                    String it = (String) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                    return readScreen.activity.readAssetBytes(it);
                }
                case 1: {
                    ConnectTunePage readScreen = this.screen;
                    File file = (File) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "file");
                    MainActivity mainActivity = readScreen.activity;
                    // AdaptationFlags kind 19 carries the page and the file. It goes to
                    // confirmReplaceTune together with ValueTask kind 5.
                    AdaptationFlags action = new AdaptationFlags(readScreen, file, 19);
                    Set<String> set = MainActivity.previewKeys;
                    mainActivity.confirmReplaceTune(new app.tasks.ValueTask(5), action);
                    return kotlin.Unit.INSTANCE;
                }
                case 2: {
                    ConnectTunePage readScreen = this.screen;
                    Exception e = (Exception) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(e, "e");
                    // currentLink and activeKey are both cleared before the UI task is posted, so
                    // no identity from the failed connection is left behind.
                    readScreen.activity.currentLink = null;
                    ReadReports.activeKey = null;
                    readScreen.activity.runOnUiThread(new PageTask(readScreen, e, 6));
                    return kotlin.Unit.INSTANCE;
                }
                case 3: {
                    ConnectTunePage readScreen = this.screen;
                    com.zalrelia.core.Link link = (com.zalrelia.core.Link) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(link, "link");
                    app.tasks.DmeInfo found;
                    try {
                        // lets javac accept the IOException catch below
                        if (false) {
                            throw (IOException) null;
                        }
                        // identWithRetry is tried first. An IOException from it switches to the
                        // MS45 search below instead of failing at once.
                        found = readScreen.activity.identWithRetry(link);
                    } catch (IOException e) {
                        // The MS45 search logs through id 4. If no MS45 answers, activeKey is
                        // cleared and the original IOException is rethrown, leaving accept()
                        // through sneakyThrow.
                        com.zalrelia.core.LiveDme live = new com.zalrelia.core.DynoHelper(link, new DmeConnectCallback(readScreen, 4)).findMs45();
                        if (live == null) {
                            ReadReports.activeKey = null;
                            throw e;
                        }
                        com.zalrelia.core.Ms45Ident mILiveTune = live.ms45;
                        ReadReports.activeKey = mILiveTune;
                        MainActivity mainActivity3 = readScreen.activity;
                        String str2 = mILiveTune.partNumber;
                        String str3 = mILiveTune.dataRef;
                        if (str3 == null) {
                            str3 = "";
                        }
                        // Only the part number, a label and dataRef are filled. A null dataRef
                        // becomes "", so "MS45 " is trimmed to "MS45".
                        mainActivity3.currentLink = new app.tasks.DmeInfo(str2, "", "", "", "", w.StringUtils.trim("MS45 ".concat(str3)).toString(), str3);
                        MainActivity mainActivity4 = readScreen.activity;
                        app.tasks.TextHelper.logPair("DME found: ", mILiveTune.describe(), mainActivity4);
                        // The MS45 path posts ClusterRunnable kind 3 and returns early. It skips
                        // every firmware probe and the unfinished-flash check.
                        readScreen.activity.runOnUiThread(new ClusterRunnable(readScreen, 3));
                        return kotlin.Unit.INSTANCE;
                    }
                    // The normal identification clears activeKey. The MS45 limits in
                    // ClearCodesAction therefore apply only after the fallback found an MS45.
                    ReadReports.activeKey = null;
                    // Kinds 4 and 5 are queued on the UI thread before any probe starts. Kinds 1
                    // and 2 follow later, in that order.
                    readScreen.activity.runOnUiThread(new ClusterRunnable(readScreen, 4));
                    readScreen.activity.runOnUiThread(new ClusterRunnable(readScreen, 5));
                    // A known MS41 id skips the version read, the MS42 read and the MSS54 probe.
                    // The MS41 probe further down still runs for it.
                    boolean asList = com.zalrelia.core.Ms41Support.isKnownId(found.partNumber);
                    Set ms42PartNumbers = com.zalrelia.core.DmeDetector.ms42PartNumbers;
                    // MS42 is tried only when the identified fwId does not already look like a
                    // tune file name and the part number is not in Owner.ecuIds.
                    boolean tryMs42 = !com.zalrelia.core.DmeDetector.isTuneFileName(found.fwId) && !com.zalrelia.core.Owner.ecuIds.contains(found.partNumber);
                    String firmwareId = null;
                    if (!asList) {
                        try {
                            // First probe: a plain software-version read with mode 2 and no
                            // layout. Any exception just leaves firmwareId null for the next
                            // probes.
                            com.zalrelia.core.DmeReader reader = new com.zalrelia.core.DmeReader(link, null, new DmeConnectCallback(readScreen, 7), 2);
                            firmwareId = reader.readSoftwareVersion();
                        } catch (Exception ignored) {
                        }
                        if (firmwareId == null && tryMs42) {
                            try {
                                // An MS42-layout version is kept only if it looks like a tune file
                                // name. Anything else, and any exception, resets firmwareId to
                                // null.
                                com.zalrelia.core.DmeReader reader2 = new com.zalrelia.core.DmeReader(link, com.zalrelia.core.FlashProfile.ms42Layout, new DmeConnectCallback(readScreen, 8));
                                firmwareId = reader2.readSoftwareVersion();
                                if (firmwareId != null) {
                                    if (!com.zalrelia.core.DmeDetector.isTuneFileName(firmwareId)) {
                                        firmwareId = null;
                                    }
                                } else {
                                    firmwareId = null;
                                }
                            } catch (Exception e) {
                                firmwareId = null;
                            }
                        }
                    }
                    com.zalrelia.core.LiveDetection mssIdent = null;
                    // The MSS54 probe runs only while nothing is identified yet and the part
                    // number is in neither Owner.ecuIds nor the MS42 set.
                    if (!asList && firmwareId == null && !com.zalrelia.core.Owner.ecuIds.contains(found.partNumber)) {
                        if (!ms42PartNumbers.contains(found.partNumber)) {
                            try {
                                DmeConnectCallback callback = new DmeConnectCallback(readScreen, 9);
                                // The link is wrapped in a GuardedLink that reports through id 9.
                                // The identity is accepted only when bootAgrees is true.
                                com.zalrelia.core.DmeReader reader3 = new com.zalrelia.core.DmeReader(new com.zalrelia.core.GuardedLink(link, callback), null, new DmeConnectCallback(readScreen, 10), 2);
                                com.zalrelia.core.LiveDetection mssLive = com.zalrelia.core.TuneUtil.readMss54Identity(reader3, new DmeConnectCallback(readScreen, 11));
                                if (mssLive != null && mssLive.bootAgrees) {
                                    mssIdent = mssLive;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    com.zalrelia.core.Ms41Identity ms41 = null;
                    if (firmwareId == null && mssIdent == null && !com.zalrelia.core.Owner.ecuIds.contains(found.partNumber)) {
                        if (!ms42PartNumbers.contains(found.partNumber)) {
                            try {
                                // The MS41 probe reads through a ReadOnlyGate with the MS41
                                // layout. A failure leaves ms41 null.
                                com.zalrelia.core.DmeReader reader4 = new com.zalrelia.core.DmeReader(new com.zalrelia.core.ReadOnlyGate(link, new DmeConnectCallback(readScreen, 12)), com.zalrelia.core.FlashProfile.ms41Layout, new DmeConnectCallback(readScreen, 5));
                                ms41 = com.zalrelia.core.Ms41Support.probeTune(reader4, new DmeConnectCallback(readScreen, 6));
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    // This is set on every normal connect, so no MS41 tune found means null. A
                    // descriptor from an earlier connection never survives.
                    readScreen.ms41State = ms41 != null ? ms41.descriptor : null;
                    // The first identity found replaces fwId, in this order: version read, then
                    // MSS54 software id, then MS41 description. With none of them the
                    // identification is kept as read.
                    if (firmwareId != null) {
                        found = app.tasks.DmeInfo.withFwId(found, firmwareId);
                    } else if (mssIdent != null) {
                        found = app.tasks.DmeInfo.withFwId(found, mssIdent.softwareId);
                    } else if (ms41 != null) {
                        found = app.tasks.DmeInfo.withFwId(found, ms41.describe());
                    }
                    MainActivity mainActivity = readScreen.activity;
                    mainActivity.currentLink = found;
                    mainActivity.runOnUiThread(new ClusterRunnable(readScreen, 1));
                    // The unfinished-flash check runs only when found.msNumber() is non-null.
                    if (found.msNumber() != null) {
                        Ms41FlashPages ms41Page = readScreen.activity.flashPages().ms41Part;
                        if (ms41Page == null) {
                            // Throws if flashPages() has no ms41Part assigned yet.
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("ms41Part");
                            throw null;
                        }
                        String partId = found.partNumber;
                        MainActivity mainActivity2 = ms41Page.activity;
                        com.zalrelia.core.FlashState flashState = ms41Page.getUnlockGate();
                        boolean empty;
                        // The flash state is read under FlashState.lock. An empty half means no
                        // pending flash, so the DME is not queried again.
                        synchronized (com.zalrelia.core.FlashState.lock) {
                            empty = flashState.current().half.isEmpty();
                        }
                        unfinishedCheck:
                        if (!empty) {
                            com.zalrelia.core.UnitDescriptor desc;
                            try {
                                desc = app.tasks.FlashHelpers.readEcuInfo(link, partId, new StringSinkHandler(ms41Page, 6));
                            } catch (Exception e) {
                                app.tasks.TextHelper.logJoined(mainActivity2, "MS41: couldn't check for an unfinished flash (", e.getMessage(), ")");
                                // A failed info read is only logged. The labelled break leaves the
                                // check, and the connection still completes.
                                break unfinishedCheck;
                            }
                            // A non-zero pending timestamp for this unit key marks an interrupted
                            // flash. It is logged and shown through PageTask kind 5.
                            if (ms41Page.getUnlockGate().pendingTimestamp(desc.unitKey) != 0L) {
                                mainActivity2.logMessage("MS41: this DME's last flash didn't finish");
                                mainActivity2.runOnUiThread(new PageTask(ms41Page, desc, 5));
                            }
                        }
                    }
                    // The suffix shows the display id with the trimmed firmware id in parentheses.
                    // Failing that it shows the MS41 evidence, and otherwise "firmware ID not
                    // read".
                    app.tasks.TextHelper.logJoined(readScreen.activity, "DME found: ", found.describe(), firmwareId != null ? app.tasks.TextHelper.appendFourStrings("  ·  firmware ", found.displayId(), " (", w.StringUtils.trim(firmwareId).toString(), ")") : ms41 != null ? app.tasks.TextHelper.appendTwo("  ·  ", ms41.evidence) : "  ·  firmware ID not read");
                    // Kind 2 is posted last, after currentLink is set and the flash check is done.
                    readScreen.activity.runOnUiThread(new ClusterRunnable(readScreen, 2));
                    return kotlin.Unit.INSTANCE;
                }
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                default: {
                    // The helper ids 4 to 12 passed to readers above all land here and log each
                    // message they get.
                    ConnectTunePage readScreen = this.screen;
                    String it = (String) obj;
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                    readScreen.activity.logMessage(it);
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            // Throwables, checked ones included, pass to the caller unwrapped. An example is the
            // IOException rethrown by the MS45 fallback.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the original throwable is thrown as it is. The
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
