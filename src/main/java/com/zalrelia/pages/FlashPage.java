/*
 * Runs the flash-to-car screen. It builds the flash, safety, checklist and reset cards, and works
 * out which engine controller family the Flash button serves. For MS42/MS43 tunes, refreshUi and
 * onFlashClicked both consult blockReason, so the status shown under the button and the refusal on
 * a press come from the same ordered rule chain. M3, MS41 and MS45 files go to their own panel
 * objects instead. runFlash is the write routine: it checks identity, backup, software and version
 * match, MS42 program data and battery voltage, then writes, and each refusal throws an
 * IllegalStateException saying nothing was written. The mode, currentSoftware, flashInProgress and
 * batteryWarned fields are page state that refreshUi, blockReason and onFlashClicked read and
 * change.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.PowerManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrelia.MainActivity;
import com.zalrelia.core.AddressRange;
import com.zalrelia.core.ChecksumLocator;
import com.zalrelia.core.ChecksumResult;
import com.zalrelia.core.DetectResult;
import com.zalrelia.core.DmeDetector;
import com.zalrelia.core.DmeFamily;
import com.zalrelia.core.DmeFlasher2;
import com.zalrelia.core.DmeReadTask;
import com.zalrelia.core.DmeReader;
import com.zalrelia.core.DmeRegistry;
import com.zalrelia.core.Ds2Flasher$Mode;
import com.zalrelia.core.Ds2Flasher$Stage;
import com.zalrelia.core.Firmware;
import com.zalrelia.core.FirmwareCompanion;
import com.zalrelia.core.ScaleListener;
import com.zalrelia.core.FlashBlock;
import com.zalrelia.core.Dme;
import com.zalrelia.core.Link;
import com.zalrelia.core.Ms41Ecu;
import com.zalrelia.core.MssImage;
import com.zalrelia.core.Ms42TuneFile;
import com.zalrelia.core.Ms45Tune;
import com.zalrelia.core.ProgramChecks;
import com.zalrelia.core.ReadFailure;
import com.zalrelia.core.ResultMapper;
import com.zalrelia.core.TuneChecksums;
import com.zalrelia.core.TuneData2;
import com.zalrelia.core.TuneFile;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.ConnectTask;
import com.zalrelia.core.Verdict;
import com.zalrelia.core.ViewFactory;
import com.zalrelia.ui.GrowButton;
import com.zalrelia.ui.TextFitLinearLayout;
import com.zalrelia.ui.ThemeColors;
import com.zalrelia.ui.Tone;

import actions.ResultAction;
import app.tasks.DmeInfo;
import app.tasks.FlashHelpers;
import app.tasks.MultiLambda;
import app.tasks.PaddedScrollView;
import app.tasks.StorageManager;
import app.tasks.TextHelper;
import app.tasks.ValueTask;
import collections.Collections2;
import collections.ListUtils;
import lang.IllegalToneException;
import lang.LazyValue;
import ranges.IntSpan;
import refs.FlagHolder;
import refs.Ref;
import text.Encodings;
import text.MatchValue;
import text.PathUtils;
import text.Strings;
import util.FileIo;
import util.MathUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Flash page: the MS42/MS43 flash plus the MSS54 (M3), MS41 and MS45 panels. */
public final class FlashPage {
    /**
     * When true, the next flash press skips the phone-battery check. onFlashClicked clears it as
     * soon as a press gets past that check, so each later press checks again.
     */
    public boolean batteryWarned;
    /**
     * Volatile because runFlash reads it while flashing. When set, an IOException from the battery
     * read is swallowed and the voltage limits are skipped, and the confirm dialog gains a warning
     * line.
     */
    public volatile boolean safetyOverride;
    /**
     * Set just before the connect dialog opens. While it is true, onFlashClicked ignores presses
     * for a loaded tune; finish() clears it and redraws.
     */
    public boolean flashInProgress;
    public volatile boolean busy;
    public volatile boolean paused;
    /**
     * Part number from the identification at the start of runFlash, or null when identification
     * failed. It is written from the flash routine and read elsewhere, so it is volatile.
     */
    public volatile String ecuId;
    /**
     * When non-null, the flash is treated as the update to software 430069. refreshUi forces FULL,
     * blockReason refuses PARTIAL_CAL and checks the connected DME's software, and both the info
     * text and the confirm dialog describe the update with this value. updateFlashMode resets it
     * to null.
     */
    public String currentSoftware;
    /**
     * Number of the user's tables that go into the 430069 update, used only in the update wording.
     * Zero selects the stock-tune-only phrasing; it is reset together with currentSoftware.
     */
    public int tuneTableCount;
    public final MainActivity activity;
    public final ViewFactory uiFactory;
    public final LinearLayout root;
    public final PaddedScrollView scrollView;
    /**
     * Selected write mode. refreshUi may raise PARTIAL_CAL to FULL, and onFlashClicked copies it
     * into a local so its checks and the session tasks use one value.
     */
    public Ds2Flasher$Mode mode;
    /**
     * Built on first use. onFlashClicked reads its ConnectTask's isSet flag to decide whether a
     * key-off cycle must be confirmed before another attempt.
     */
    public final LazyValue lazySettings;
    public final TextView infoText;
    public final TextFitLinearLayout modeRow;
    public final GrowButton flashButton;
    public final Switch backupSwitch;
    public final TextView backupNote;
    public final LinearLayout advancedRow;
    public final Switch overrideSwitch;
    public final TextView overrideNote;
    public final FlashPanel ms45Part;
    public final Ms41FlashPages ms41Part;
    public final M3FlashPage mss54Part;
    public final LinearLayout resetRow;
    /**
     * Built on first use from FlashStep(this, 3). onFlashClicked fetches it before fixing
     * checksums.
     */
    public final LazyValue lazyChecksums;

    public FlashPage(MainActivity activity) {
        this.activity = activity;
        this.uiFactory = activity.getUi();
        this.root = uiFactory.column(0, 0);
        this.scrollView = activity.wrapInCard(root, 760);

        // Starts in tune-only mode; updateFlashMode at the end of the constructor picks the real
        // default for the open tune.
        mode = Ds2Flasher$Mode.PARTIAL_CAL;

        this.lazySettings = new LazyValue(new FlashStep(this, 2));

        LinearLayout card = uiFactory.card(root, "Flash to car", ThemeColors.alertRed, null);

        this.infoText = ViewFactory.label(uiFactory, "Open a tune first.", 14.0f, ThemeColors.textSecondary, 8);
        card.addView(infoText);

        TextFitLinearLayout row = uiFactory.row();
        row.setPadding(0, uiFactory.dp(10), 0, 0);
        this.modeRow = row;
        card.addView(modeRow);

        this.flashButton = uiFactory.bigButton("\u26a1  FLASH TO DME", ThemeColors.alertRed, 60, new FlashStep(this, 4));
        card.addView(flashButton);

        LinearLayout safety = uiFactory.card(root, "Safety", ThemeColors.cautionAmber, null);

        // The backup switch starts from the stored backupFirst preference, on when nothing is
        // stored, unlike the override switch below, which always starts off.
        boolean backupFirst = activity.getPrefs().getBoolean("backupFirst", true);
        this.backupSwitch = uiFactory.toggle(ThemeColors.okGreen, "Read a backup of the DME first", backupFirst);
        backupSwitch.setOnCheckedChangeListener(new CheckChangeListener(0, this));
        safety.addView(backupSwitch);

        this.backupNote = ViewFactory.label(uiFactory, "Saves the tune (64K calibration) that's on the car right now, about 20 s, before writing anything. The program part isn't backed up: for a FULL flash, keep a 512K read of the car from the READ step. Kept in VaneWorks/Bins/Backups.", 12.0f, ThemeColors.textSecondary, 8);
        safety.addView(backupNote);

        this.advancedRow = uiFactory.section();
        advancedRow.addView(ViewFactory.header(uiFactory, "Advanced"));

        // The override is created off and not read from preferences, so each new page starts with
        // the battery check active.
        this.overrideSwitch = uiFactory.toggle(ThemeColors.cautionAmber, "Safety override: skip battery voltage check", false);
        this.overrideNote = ViewFactory.label(uiFactory, "Off by default. Turns itself back off when the app restarts.", 12.0f, ThemeColors.textSecondary, 8);
        // The listener keeps a reference to itself through this holder.
        q.n_2 overrideRef = new q.n_2();
        ToggleListener2 overrideListener = new ToggleListener2(this, overrideRef, 2);
        overrideRef.b = overrideListener;
        overrideSwitch.setOnCheckedChangeListener(overrideListener);
        advancedRow.addView(overrideSwitch);
        advancedRow.addView(overrideNote);
        safety.addView(advancedRow);

        // The MS45 panel receives this page's info text, mode row, flash button and backup switch.
        // It draws into the same views refreshUi uses, and refreshUi hands control to it when only
        // an MS45 file is open.
        ms45Part = new FlashPanel(activity, infoText, modeRow, flashButton, backupSwitch);
        ms41Part = new Ms41FlashPages(activity, this);
        mss54Part = new M3FlashPage(activity, this);

        LinearLayout warnCard = uiFactory.card(root, "Before you hit flash", ThemeColors.accentBlue, null);
        for (String hint : Arrays.asList("\ud83d\udd0b  Battery charger / maintainer on",
                "\ud83d\udd11  Ignition ON, engine OFF", "\ud83d\udca1  Lights, fan, radio OFF",
                "\ud83d\udcf1  Phone charged, app open, cable stays plugged in",
                "\u26a0  If it fails mid-flash: don't start the car. Key off 10 seconds, then flash again (MS41 and M3: put the backup back).",
                "\ud83d\udd01  Why key off: MS41, MS42, MS43 and the M3 lock their unlock after 2 wrong tries until the DME restarts. If it still refuses, leave the key off a few minutes.")) {
            warnCard.addView(ViewFactory.label(uiFactory, hint, 13.5f, ThemeColors.textPrimary, 8));
        }

        this.resetRow = uiFactory.card(root, "Reset adaptations", ThemeColors.primaryOrange, "After flashing a new tune, clear what the DME learned on the old one so it relearns on yours. Key ON, engine OFF.");
        resetRow.addView(uiFactory.button("\u21ba  Reset adaptations", ThemeColors.primaryOrange, new FlashStep(this, 5)));

        // Runs after every view above exists, because updateFlashMode and refreshUi write into
        // infoText, modeRow and flashButton.
        updateFlashMode();
        this.lazyChecksums = new LazyValue(new FlashStep(this, 3));

        ColorStateList.valueOf(ThemeColors.alertRed);
    }

    /**
     * Posts the closing dialog task to the UI thread, the same way runFlash posts all its other
     * view updates through runOnUiThread.
     */
    public static void finishFlash(FlashPage page, AlertDialog dialog) {
        page.activity.runOnUiThread(new ResultDialogTask(page, true, dialog, "", null));
    }

    /** Unread ranges of the tune that overlap what the given mode writes. */
    public static List findChangedRanges(TuneData2 tune, Ds2Flasher$Mode mode) {
        // Returns the tune's unread gaps that touch any range the flash would write; for non-MS42
        // tunes, the 192-byte version range also counts. A tune with no unread ranges is a
        // complete read, so it returns the empty list before building any spans.
        List extraRanges = Collections.emptyList();
        if (tune.unreadRanges.isEmpty()) {
            return extraRanges;
        }
        // Each write region contributes its first..last range plus its extra ranges, all turned
        // into spans with MathUtils.spanUntil.
        Iterable regions = FlashHelpers.writeRegions(tune, mode);
        ArrayList written = new ArrayList<>();
        for (Object regionObject : regions) {
            FlashBlock region = (FlashBlock) regionObject;
            ArrayList parts = new ArrayList(TuneUtil.singletonList(new AddressRange(region.first, region.last, region.kind)));
            for (Object extra : region.extraRanges) {
                parts.add(extra);
            }
            ArrayList spans = new ArrayList<>(parts.size());
            for (Object partObject : parts) {
                AddressRange part = (AddressRange) partObject;
                spans.add(MathUtils.spanUntil(part.start, part.end));
            }
            written.addAll(spans);
        }
        // MS42 tunes add no extra range. For other tunes, the 192 bytes starting at the file
        // offset of address 458158 are also checked, or nothing when that address isn't in the
        // file.
        if (!(tune instanceof Ms42TuneFile)) {
            Number versionOffset = tune.toOffset(458158);
            IntSpan versionRange;
            if (versionOffset != null) {
                int start = versionOffset.intValue();
                versionRange = MathUtils.spanUntil(start, start + 192);
            } else {
                versionRange = null;
            }
            extraRanges = versionRange != null ? Collections.singletonList(versionRange) : Collections.emptyList();
        }
        ArrayList checked = new ArrayList(written);
        checked.addAll(extraRanges);
        ArrayList gaps = new ArrayList<>();
        // A gap is kept when it overlaps any checked span, tested as closed intervals. For
        // example, gap 1000..1999 against span 1500..3000 overlaps (1000 <= 3000 and 1500 <=
        // 1999), while gap 1000..1499 against the same span does not. The break keeps a gap from
        // being added twice when it touches several spans.
        for (Object gapObject : tune.unreadRanges) {
            t.b_2 gap = (t.b_2) gapObject;
            for (Object rangeObject : checked) {
                IntSpan range = (IntSpan) rangeObject;
                if (gap.a <= range.b && range.a <= gap.b) {
                    gaps.add(gapObject);
                    break;
                }
            }
        }
        return gaps;
    }

    /**
     * Performs the whole on-car flash in a fixed order: wake lock, link check, identification,
     * pre-write verdict, optional backup, tune-only match checks, battery check, write, then
     * finishFlash. Every refusal before flasher.flash throws IllegalStateException with a message
     * that nothing was written. The recovery flag relaxes some checks for a half-written DME. Any
     * throwable, checked or not, leaves through sneakyThrow unchanged.
     */
    public static final void runFlash(FlashPage page, TuneData2 tune, boolean backupFirst, boolean recovery,
            Ds2Flasher$Mode mode, AlertDialog dialog, TextView statusText, TextView detailText,
            ProgressBar progressBar, Ds2Flasher$Stage[] stages, Link link) {
        try {
            // Acquired before anything touches the link and released in the finally below, even
            // when a check throws. It may be null, which the release guards against.
            PowerManager.WakeLock wakeLock = page.acquireWakeLock();
            try {
                // Flashing needs the fast link, so a link that isn't open stops here before any
                // read or write.
                if (!link.isOpen()) {
                    throw new IllegalStateException("This Wi-Fi adapter can't switch to fast speed (125000 baud), and flashing needs it. Nothing was written. Use the K+DCAN USB cable or the VaneWorks Wi-Fi adapter to flash.");
                }
                Double voltage = null;
                DmeInfo dmeInfo;
                // A failed identification isn't fatal: dmeInfo stays null, ecuId becomes null, the
                // verdict gets a null part number and the backup file is named with dme.
                try {
                    dmeInfo = page.activity.identWithRetry(link);
                } catch (Exception e) {
                    dmeInfo = null;
                }
                page.ecuId = dmeInfo != null ? dmeInfo.partNumber : null;
                page.activity.runOnUiThread(new StatusTextUpdater(statusText, detailText, 1));

                // The verdict is computed before anything is written and passed unchanged to
                // flasher.flash at the end.
                Verdict verdict = DmeDetector.checkBeforeWriteWithoutPlan(link, tune.descriptor.family,
                        dmeInfo != null ? dmeInfo.partNumber : null, new LogForwardingFunction(page, 9));

                byte[] backup;
                // The backup read runs at fast speed. Only an IOException counts as a failed read:
                // a recovery flash logs it and skips the backup, a normal flash stops, and any
                // other exception propagates.
                if (backupFirst) {
                    page.activity.runOnUiThread(new PageTextRunnable(0, statusText));
                    DmeReader backupReader = new DmeReader(link, tune.getDescriptor(), new LogForwardingFunction(page, 0));
                    backupReader.setProgress(new DynoLauncher(page, progressBar, detailText, 1));
                    try {
                        backup = (byte[]) backupReader.runAtFastSpeed(new DmeReadTask(backupReader, 2));
                    } catch (Exception e) {
                        if (!(e instanceof IOException)) {
                            throw e;
                        }
                        if (!recovery) {
                            String message = e.getMessage();
                            throw new IllegalStateException("Couldn't read the backup: " + (message == null ? "unknown problem" : message) + "\n\nNothing was written. Check the connection and try again.");
                        }
                        page.activity.logMessage("Recovery flash: backup skipped, the DME couldn't hand over its calibration (" + e.getMessage() + ")");
                        backup = null;
                    }
                    // Any backup that was read is saved, damaged or not. When
                    // FlashHelpers.hasOnlyBadChecksums returns false, the name gets _HALF_WRITTEN
                    // in recovery or _BADSUM otherwise, and a normal flash then stops. For
                    // example, a 65536-byte backup carries 64K in its name (65536 / 1024).
                    if (backup != null) {
                        boolean checksumsMatch = FlashHelpers.hasOnlyBadChecksums(backup);
                        String suffix = checksumsMatch ? "" : recovery ? "_HALF_WRITTEN" : "_BADSUM";
                        File dir = StorageManager.getBackupsDir();
                        // The part number is passed through sanitizeName before it goes into the
                        // file name; without identification the name uses dme.
                        String dmeName = dmeInfo != null ? StorageManager.sanitizeName(dmeInfo.partNumber) : "dme";
                        String fileName = "BACKUP_before_flash_" + dmeName + "_" + MainActivity.nextLogName() + "_" + backup.length / 1024 + "K" + suffix + ".bin";
                        File backupFile = StorageManager.uniqueFile(new File(dir, fileName));
                        FileIo.writeBytes(backupFile, backup);
                        page.activity.logMessage("Pre-flash backup saved: " + backupFile.getName());
                        if (!checksumsMatch) {
                            page.activity.logMessage(recovery
                                    ? "Pre-flash backup checksums don't match: it's the half-written calibration from the cut-off flash, NOT a good backup (" + backupFile.getName() + ")"
                                    : "Pre-flash backup checksums don't match: the backup read is damaged, don't use it as a restore point (" + backupFile.getName() + ")");
                        }
                        if (!checksumsMatch && !recovery) {
                            throw new IllegalStateException("The backup read came back damaged. Nothing was written. Read again.\n\nIf this car's DME is half-written from a cut-off flash, turn off \"Read a backup of the DME first\" to flash anyway.");
                        }
                    }
                } else {
                    backup = null;
                }

                // Every check in this block runs only for PARTIAL_CAL, because a tune-only write
                // must fit the program already on the DME; FULL writes the program too and skips
                // them.
                if (mode == Ds2Flasher$Mode.PARTIAL_CAL) {
                    page.activity.runOnUiThread(new StatusTextUpdater(statusText, detailText, 0));
                    String softwareId;
                    // With a backup, the software ID is the 12 bytes at offset 64 of it, so no
                    // extra read is needed. Without a backup it is read from the DME, and an
                    // IOException leaves it null.
                    if (backup != null) {
                        softwareId = new String(backup, 64, 12, Encodings.byteCharset);
                    } else {
                        try {
                            softwareId = new DmeReader(link, tune.getDescriptor(), new LogForwardingFunction(page, 1)).readEcuId();
                        } catch (Exception e) {
                            if (!(e instanceof IOException)) {
                                throw e;
                            }
                            softwareId = null;
                        }
                    }
                    // A null software ID stops a normal flash; a recovery flash logs it and
                    // carries on with Firmware.UNKNOWN.
                    if (softwareId == null && !recovery) {
                        throw new IllegalStateException("Couldn't read the DME's software ID, so VaneWorks can't confirm this tune matches the program on the car.\n\nNothing was written. Check the connection and try again.");
                    }
                    if (softwareId == null) {
                        page.activity.logMessage("Recovery flash: couldn't read the DME's software ID, flashing anyway");
                    }
                    Firmware firmware;
                    if (softwareId != null) {
                        firmware = FirmwareCompanion.fromId(softwareId);
                        if (firmware == null) {
                            firmware = Firmware.UNKNOWN;
                        }
                    } else {
                        firmware = Firmware.UNKNOWN;
                    }
                    // A firmware that FirmwareCompanion maps is always recognised. An unknown one
                    // is recognised only if its ID passes isMs43SoftwareId or isTuneFileName and
                    // the MS42 or MS43 registry lists it; otherwise findSoftware is asked with
                    // null.
                    Dme registry = tune instanceof Ms42TuneFile ? DmeRegistry.ms42Dme() : DmeRegistry.ms43Dme();
                    boolean recognised;
                    if (firmware == Firmware.UNKNOWN) {
                        String knownId;
                        if (softwareId != null && (DmeDetector.isMs43SoftwareId(softwareId) || DmeDetector.isTuneFileName(softwareId))) {
                            knownId = softwareId;
                        } else {
                            knownId = null;
                        }
                        recognised = DmeRegistry.findSoftware(registry, knownId) != null;
                    } else {
                        recognised = true;
                    }
                    // Both sides compare their first 8 characters. A mismatch means a different
                    // firmware or a different 8-character calibration prefix.
                    String dmeCal = softwareId != null ? Strings.take(8, softwareId) : null;
                    String tuneCal = Strings.take(8, tune.calibrationId);
                    String shownId;
                    if (softwareId != null) {
                        String trimmed = Strings.trim(softwareId).toString();
                        shownId = trimmed.length() == 0 ? "?" : trimmed;
                    } else {
                        shownId = "couldn't read";
                    }
                    page.activity.logMessage("DME software: " + shownId + " (" + firmware.getLabel() + "), tune: "
                            + Strings.trim(tune.calibrationId).toString() + " (" + tune.getFirmware().getLabel() + ")");
                    String tuneVersion = TuneUtil.tuneVersion(tune);
                    boolean mismatch = !(firmware == tune.getFirmware() && Objects.equals(dmeCal, tuneCal));
                    // An unrecognised DME is checkable only for an MS42 tune whose DME ID reads as
                    // a tune file name. checkable gates the version read and the version log line.
                    boolean checkable;
                    if (!recognised) {
                        checkable = tune instanceof Ms42TuneFile && DmeDetector.isTuneFileName(softwareId);
                    } else {
                        checkable = true;
                    }
                    String dmeVersion = null;
                    // The program version is read only when there is a mismatch to explain, the
                    // DME is checkable and the tune's own version is known. Any read failure
                    // leaves dmeVersion null.
                    if (mismatch && checkable && tuneVersion != null) {
                        try {
                            DmeReader versionReader = new DmeReader(link, tune.getDescriptor(), new LogForwardingFunction(page, 2));
                            int versionAddress = TuneUtil.versionAddress(tune.descriptor.family);
                            dmeVersion = TuneUtil.decodeVersion(DmeReader.readMemory(versionReader, versionAddress, 36, 0, 12));
                        } catch (Exception e) {
                            dmeVersion = null;
                        }
                    }
                    if (mismatch && checkable) {
                        String dmeVersionText;
                        // Versions are shown by their characters at index 8 and 9; a string
                        // shorter than 10 shows ?.
                        if (dmeVersion != null) {
                            dmeVersionText = dmeVersion.length() >= 10 ? dmeVersion.substring(8, 10) : "?";
                        } else {
                            dmeVersionText = "couldn't read";
                        }
                        String tuneVersionText = tuneVersion != null && tuneVersion.length() >= 10 ? tuneVersion.substring(8, 10) : "?";
                        page.activity.logMessage("DME program version: " + dmeVersionText + ", tune version: " + tuneVersionText);
                    }
                    // sameVersion can only be true after the version read above, so it needs a
                    // mismatch, a checkable DME and a tune version. When it is true, it takes
                    // precedence over the firmware and prefix checks below.
                    boolean sameVersion = dmeVersion != null && tuneVersion != null && TuneUtil.sameVersion(dmeVersion, tuneVersion);
                    String dmeRunning;
                    if (dmeVersion != null) {
                        String versionText = dmeVersion.length() >= 10 ? dmeVersion.substring(8, 10) : "?";
                        dmeRunning = "a version " + versionText + " program (the tune on it reads " + (dmeCal == null ? "?" : dmeCal) + ")";
                    } else {
                        dmeRunning = firmware.getLabel() + " (" + dmeCal + ")";
                    }
                    // Three paths follow. The same program version writes the matching tune. A
                    // recovery whose ID doesn't parse stops only on a recognised mismatch. Every
                    // other case gets the normal check, which stops on unrecognised software or
                    // any firmware or prefix mismatch.
                    boolean idParses = FlashHelpers.parseSoftwareId(softwareId) != null;
                    if (sameVersion) {
                        String onDme = "?";
                        if (softwareId != null) {
                            String trimmed = Strings.trim(softwareId).toString();
                            if (trimmed.length() != 0) {
                                onDme = trimmed;
                            }
                        } else {
                            onDme = "unreadable";
                        }
                        page.activity.logMessage("The program on the DME is the same version as this tune (the tune on it now is " + onDme + "): writing the matching tune");
                    } else if (recovery && !idParses) {
                        if (recognised && (firmware != tune.getFirmware() || !Objects.equals(dmeCal, tuneCal))) {
                            throw new IllegalStateException("This tune is for " + tune.getFirmware().getLabel() + " (" + tuneCal + "), but the DME is running " + dmeRunning + ". A tune-only flash would mismatch the program.\n\nNothing was written. Flash a FULL 512K file for " + tune.getFirmware().getLabel() + " instead.");
                        }
                        if (!recognised) {
                            page.activity.logMessage("Recovery flash: the DME's software isn't recognised, flashing anyway");
                        }
                    } else {
                        if (recovery) {
                            page.activity.logMessage("Recovery flash: the DME's software ID reads fine, so the normal program check applies");
                        }
                        if (!recognised) {
                            String reported = "nothing";
                            if (softwareId != null) {
                                String trimmed = Strings.trim(softwareId).toString();
                                if (trimmed.length() != 0) {
                                    reported = trimmed;
                                }
                            }
                            throw new IllegalStateException("VaneWorks doesn't recognise the software on this DME (it reports \"" + reported + "\"), so it can't confirm this tune (" + tuneCal + ") matches the program on the car. A tune-only flash onto the wrong program can leave the car not running.\n\nNothing was written. To change the program too, flash a FULL 512K file for " + tune.getFirmware().getLabel() + " instead.");
                        }
                        if (firmware != tune.getFirmware() || !Objects.equals(dmeCal, tuneCal)) {
                            throw new IllegalStateException("This tune is for " + tune.getFirmware().getLabel() + " (" + tuneCal + "), but the DME is running " + dmeRunning + ". A tune-only flash would mismatch the program.\n\nNothing was written. Flash a FULL 512K file for " + tune.getFirmware().getLabel() + " instead.");
                        }
                    }

                    // MS42 adds checks read straight from the DME's program: program software ID,
                    // checksum bypass byte and MAF hack flag. Each failed read becomes null, and
                    // ProgramChecks decides how a null compares.
                    if (tune instanceof Ms42TuneFile) {
                        Ms42TuneFile ms42Tune = (Ms42TuneFile) tune;
                        byte[] programIdBytes;
                        try {
                            programIdBytes = DmeReader.readMemory(new DmeReader(link, tune.getDescriptor(), new LogForwardingFunction(page, 3)), 327734, 6, 0, 12);
                        } catch (Exception e) {
                            programIdBytes = null;
                        }
                        String programId;
                        if (programIdBytes != null) {
                            programId = new String(programIdBytes, Encodings.byteCharset);
                            // Only a 6-character ID of 0110 followed by two digits or capital
                            // letters is trusted (0110C6 matches). Anything else counts as
                            // unreadable and doesn't block.
                            if (!Pattern.compile("0110[0-9A-Z]{2}").matcher(programId).matches()) {
                                programId = null;
                            }
                        } else {
                            programId = null;
                        }
                        page.activity.logMessage("DME program software: " + (programId == null ? "couldn't read" : programId));
                        // A readable program ID that differs from the tune's calId stops the
                        // flash, recovery or not.
                        if (programId != null && !Objects.equals(programId, ms42Tune.calId)) {
                            throw new IllegalStateException("This tune is for MS42 " + ms42Tune.calId + ", but the program on the DME is " + programId + ". A tune-only flash would mismatch the program.\n\nNothing was written. Flash a FULL 512K file instead.");
                        }

                        byte[] bypassBytes;
                        try {
                            bypassBytes = DmeReader.readMemory(new DmeReader(link, tune.getDescriptor(), new LogForwardingFunction(page, 4)), 327724, 1, 0, 12);
                        } catch (Exception e) {
                            bypassBytes = null;
                        }
                        // The bypass counts as on when the single byte read equals 168; a failed
                        // read leaves dmeBypass null.
                        Boolean dmeBypass = bypassBytes != null ? Boolean.valueOf((bypassBytes[0] & 0xff) == 168) : null;
                        String dmeBypassText;
                        if (dmeBypass != null) {
                            dmeBypassText = dmeBypass ? "on" : "off";
                        } else {
                            dmeBypassText = "couldn't read";
                        }
                        page.activity.logMessage("DME program checksum bypass: " + dmeBypassText + ", tune: " + (ms42Tune.isChecksumBypassed() ? "on" : "off"));
                        String bypassProblem = ProgramChecks.bypassMismatch(ms42Tune.isChecksumBypassed(), dmeBypass);
                        // A bypass mismatch stops the flash unless this is a recovery and the DME
                        // byte couldn't be read. Only in that case is it logged and the flash
                        // allowed to go on.
                        if (bypassProblem != null) {
                            if (!recovery || dmeBypass != null) {
                                throw new IllegalStateException(bypassProblem + "\n\nNothing was written. Flash a FULL 512K file instead.");
                            }
                            page.activity.logMessage("Recovery flash: " + bypassProblem + " Flashing anyway.");
                        }

                        // getRangeFlag may return null, which the log shows as not in this file
                        // and ProgramChecks receives as it is.
                        Boolean tuneMafHack = ms42Tune.getRangeFlag();
                        byte[] mafFlagBytes;
                        try {
                            mafFlagBytes = DmeReader.readMemory(new DmeReader(link, tune.getDescriptor(), new LogForwardingFunction(page, 5)), 479585, 37, 0, 12);
                        } catch (Exception e) {
                            mafFlagBytes = null;
                        }
                        Boolean dmeMafHack = ProgramChecks.mafHackFlag(mafFlagBytes);
                        String dmeMafText = dmeMafHack != null ? (dmeMafHack ? "on" : "off") : "couldn't read";
                        String tuneMafText = "off";
                        if (tuneMafHack != null) {
                            if (tuneMafHack) {
                                tuneMafText = "on";
                            }
                        } else {
                            tuneMafText = "not in this file";
                        }
                        page.activity.logMessage("DME program MAF hack 2048: " + dmeMafText + ", tune: " + tuneMafText);

                        // The tune's MAF table is the 512 bytes at the file offset of address
                        // 300966, the same address read from the DME below. When that address
                        // isn't in the file, an empty array goes to ProgramChecks.
                        Number mafOffset = tune.toOffset(300966);
                        byte[] tuneMaf;
                        if (mafOffset != null) {
                            int start = mafOffset.intValue();
                            tuneMaf = ListUtils.copyRange(start, start + 512, tune.getData());
                        } else {
                            tuneMaf = new byte[0];
                        }
                        Double stockRatio = ProgramChecks.mafRatio(tuneMaf);
                        String stockRatioText = stockRatio != null ? String.format("%.2f", stockRatio.doubleValue()) : "can't compare";
                        page.activity.logMessage("MAF table, tune / BMW's: " + stockRatioText);
                        // mafHackMismatch also gets the recovery flag and the ratio to the stock
                        // table, so ProgramChecks decides whether a recovery may pass. Any message
                        // it returns stops the flash.
                        String mafProblem = ProgramChecks.mafHackMismatch(tuneMafHack, dmeMafHack, recovery, stockRatio);
                        if (mafProblem != null) {
                            throw new IllegalStateException(mafProblem + "\n\nNothing was written. Flash a full 512K file with Full (program + tune), so the tune and the program go on together.");
                        }

                        byte[] dmeMaf;
                        try {
                            dmeMaf = DmeReader.readMemory(new DmeReader(link, tune.getDescriptor(), new LogForwardingFunction(page, 6)), 300966, 512, 0, 12);
                        } catch (Exception e) {
                            dmeMaf = null;
                        }
                        // The ratio text distinguishes a failed DME read from a pair that can't be
                        // compared. The DME comparison itself is skipped entirely when the DME's
                        // hack flag couldn't be read.
                        Double dmeRatio = ProgramChecks.mafDmeRatio(tuneMaf, dmeMaf);
                        String dmeRatioText = "can't compare";
                        if (dmeRatio != null) {
                            dmeRatioText = String.format("%.2f", dmeRatio.doubleValue());
                        } else if (dmeMaf == null) {
                            dmeRatioText = "couldn't read the DME's";
                        }
                        page.activity.logMessage("MAF table, tune / DME: " + dmeRatioText);
                        if (dmeMafHack != null) {
                            String dmeMafProblem = ProgramChecks.mafDmeMismatch(dmeRatio, dmeMafHack, tuneMafHack, recovery, stockRatio);
                            if (dmeMafProblem != null) {
                                throw new IllegalStateException(dmeMafProblem + "\n\nNothing was written. Flash a full 512K file with Full (program + tune), so the tune and the program go on together.");
                            }
                        }
                    }
                }

                // The flasher gets fresh callbacks for this run. lastUpdate is one AtomicLong
                // given to both the progress callback and the erase countdown ticker.
                DmeFlasher2 flasher = new DmeFlasher2(link, new LogForwardingFunction(page, 8));
                flasher.setDmeInfoCallback(new AdaptationFlags(page, dmeInfo, 5));
                flasher.setPageCallback(new FlashStep(page, 8));
                boolean isMs42 = tune instanceof Ms42TuneFile;
                AtomicLong lastUpdate = new AtomicLong(0L);
                EraseCountdownTicker progressHolder = new EraseCountdownTicker(lastUpdate, dialog, detailText);
                flasher.setProgress(new Ds2ProgressCallback(stages, isMs42, lastUpdate, page, statusText, progressBar, detailText, progressHolder));
                page.activity.runOnUiThread(new PageTextRunnable(1, statusText));
                // An IOException from the battery read is swallowed only with the safety override
                // on; any other failure, or any failure without it, stops before writing.
                try {
                    voltage = flasher.readBattery(tune.descriptor.family);
                } catch (Exception e) {
                    if (!(e instanceof IOException) || !page.safetyOverride) {
                        throw e;
                    }
                }
                if (voltage != null) {
                    page.activity.logMessage(String.format("The battery voltage is currently at %.2f volts", voltage));
                }
                // Without the override, a null voltage stops, an MS42 outside 9 to 16 V stops with
                // TuneUtil's message, and anything under 12 V stops. For example, an MS42 at 11.5
                // V passes the range test and then fails at 12 V, while an MS43 at 16.5 V passes
                // because only MS42 has an upper limit.
                if (page.safetyOverride) {
                    page.activity.logMessage("\u26a0 Battery check skipped (safety override ON)");
                } else {
                    if (voltage == null) {
                        throw new IllegalStateException("Couldn't read the battery voltage. Is the ignition on?");
                    }
                    if (tune instanceof Ms42TuneFile && (voltage < 9.0 || voltage > 16.0)) {
                        throw new IllegalStateException(TuneUtil.batteryMessage(voltage.doubleValue()));
                    }
                    if (voltage < 12.0) {
                        throw new IllegalStateException(String.format("Battery is at %.2f V. Hook up a charger (need %.1f V) and try again.\n\n(Advanced: the safety override can skip this check.)", voltage, Double.valueOf(12.0)));
                    }
                }
                // The duration is logged in whole seconds by integer division, so a 41999 ms write
                // logs 41s.
                long startMillis = System.currentTimeMillis();
                flasher.flash(tune, mode, verdict);
                page.activity.logMessage("Successfully wrote the "
                        + (mode == Ds2Flasher$Mode.FULL ? "program and calibration section" : "calibration section")
                        + " to the ECU in " + (System.currentTimeMillis() - startMillis) / 1000 + "s");
                // Reached only when flasher.flash returned without throwing.
                finishFlash(page, dialog);
            } finally {
                // Release failures are ignored so they can't replace the flash result or the
                // exception already on its way out.
                try {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                } catch (Exception ignored) {
                }
            }
        } catch (Throwable thrown) {
            // Sends every throwable on as it is, including checked ones the signature doesn't
            // declare.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Names the part of a file an offset falls in, for the incomplete-read message. Only FULL_512K
     * layouts split further: below 65536 is bootloader, outside dataOffset up to dataOffset plus
     * the descriptor size is program, and the rest is calibration. For example, with dataOffset
     * 400000 and size 65536, offset 420000 is calibration and 300000 is program; any offset in
     * another layout is calibration.
     */
    public static String regionName(TuneData2 tune, int offset) {
        if (tune.layout == TuneFile.Layout.FULL_512K) {
            if (offset < 65536) {
                return "bootloader";
            }
            int dataOffset = tune.dataOffset;
            if (offset < dataOffset || offset >= dataOffset + tune.descriptor.size) {
                return "program";
            }
        }
        return "calibration";
    }

    /**
     * Keeps the CPU running during the flash with a partial wake lock (level 1) that times out
     * after 2700000 ms, which is 45 minutes. It isn't reference counted, so the single release in
     * runFlash frees it. It returns null, logging on exception, when no power service or lock is
     * available, and the caller then flashes without one.
     */
    public final PowerManager.WakeLock acquireWakeLock() {
        MainActivity mainActivity = this.activity;
        try {
            Object systemService = mainActivity.getSystemService("power");
            PowerManager powerManager = systemService instanceof PowerManager ? (PowerManager) systemService : null;
            if (powerManager != null) {
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, "VaneWorks:flash");
                if (wakeLock != null) {
                    wakeLock.setReferenceCounted(false);
                    wakeLock.acquire(2700000L);
                    return wakeLock;
                }
            }
            return null;
        } catch (Exception e) {
            TextHelper.logPair("Couldn't keep the phone awake for the flash: ", e.getMessage(), mainActivity);
            return null;
        }
    }

    /**
     * Returns the first reason this tune can't be flashed in the given mode, or null when it may
     * be. Checks run from file identity through layout, gaps and checksums, and only FULL mode
     * reaches the program checks. refreshUi shows the result as a warning and onFlashClicked
     * refuses with it.
     */
    public final String blockReason(TuneData2 tune, Ds2Flasher$Mode mode) {
        boolean calibrationMatch = tune.isCalibrationMatch();
        d.d_2 validation = tune.lazyValidation;
        String calibrationId = tune.calibrationId;
        // A file whose contents don't confirm its family stops here with the validator's message,
        // or, when that is null, a message built from its evidence.
        if (!calibrationMatch) {
            String message = ((DetectResult) validation.a()).message;
            if (message == null) {
                return "VaneWorks can't confirm from this file's contents that it's an " + tune.descriptor.family.name() + " tune (" + ((DetectResult) validation.a()).evidence + "), so it won't flash it.";
            }
            return message;
        }

        // MS42 is limited to software 0110C6; 0110CA is caught first so it gets its own message.
        boolean isMs42 = tune instanceof Ms42TuneFile;
        if (isMs42 && ((Ms42TuneFile) tune).is0110Ca()) {
            return "This MS42 file is software 0110CA. VaneWorks has maps for it, but can't flash it yet. Nothing was written.";
        }
        if (isMs42 && !((Ms42TuneFile) tune).isFirmware0110C6()) {
            return "This MS42 file is software \"" + Strings.trim(calibrationId).toString() + "\". VaneWorks only flashes MS42 0110C6.";
        }
        String dmeMismatch = checkDmeType(isMs42 ? "MS42" : "MS43");
        if (dmeMismatch != null) {
            return dmeMismatch;
        }
        // getVersion must equal the trimmed calibration ID. A difference means the ID isn't at the
        // place the layout reads it from, so the file is refused.
        if (!Objects.equals(tune.getVersion(), Strings.trim(calibrationId).toString())) {
            String version = tune.getVersion();
            String layoutName = tune.getLayoutName();
            return "This file's layout is off: its software ID (" + version + ") isn't where the DME keeps it, so it would be written to the wrong places. Read the DME with VaneWorks, or use a standard " + Strings.before(layoutName, ' ', layoutName) + " file.";
        }
        Dme dme = isMs42 ? DmeRegistry.ms42 : DmeRegistry.ms43;
        String versionCheck = tune.getVersion();
        MainActivity mainActivity = this.activity;
        boolean betaAccess = mainActivity.hasBetaAccess();
        // The registry also receives the beta access flag and whether this is a tune-only flash.
        String dmeBlockReason = DmeRegistry.flashBlockReason(dme, versionCheck, betaAccess, mode == Ds2Flasher$Mode.PARTIAL_CAL);
        if (dmeBlockReason != null) {
            return dmeBlockReason;
        }

        if (isMs42) {
            Ms42TuneFile ms42TuneFile = (Ms42TuneFile) tune;
            // A Partial flash is refused when program bytes differ from the original, because only
            // the tune would be written.
            if (mode == Ds2Flasher$Mode.PARTIAL_CAL && needsProgramChange(ms42TuneFile)) {
                return "This file's program part differs from when it was opened, and a Partial flash only writes the tune. Pick Full (program + tune).";
            }
            if (mode == Ds2Flasher$Mode.PARTIAL_CAL && TuneUtil.tuneVersion(ms42TuneFile) == null) {
                return "This tune's version number can't be read where the DME checks it, so the DME would refuse the tune at the end of the flash and the car wouldn't start.";
            }
            // Uses the same gap test as findChangedRanges and reports a byte count and region
            // names. For example, gaps 100..199 and 300..300 give 100 + 1 = 101 bytes, and names
            // program, program, calibration collapse in order through the LinkedHashSet to program
            // and calibration.
            List gaps = findChangedRanges(ms42TuneFile, mode);
            if (!gaps.isEmpty()) {
                int byteCount = 0;
                for (Object gapObject : gaps) {
                    t.b_2 gap = (t.b_2) gapObject;
                    byteCount += gap.b - gap.a + 1;
                }
                ArrayList regionNames = new ArrayList<>(gaps.size());
                for (Object gapObject : gaps) {
                    regionNames.add(regionName(ms42TuneFile, ((t.b_2) gapObject).a));
                }
                return "This read is INCOMPLETE: " + byteCount + " bytes in the "
                        + Collections2.join(new ArrayList(new LinkedHashSet(regionNames)), " and ", null, null, null, 62) + " "
                        + String.format("couldn't be read off the DME (first gap at 0x%05X) and are just FF. Flashing it would write those gaps to the car, so it's blocked. Read the car again.", ((t.b_2) gaps.get(0)).a);
            }
            // A read failure recorded for the open file's name blocks the flash with that reason.
            String readFailure = ReadFailure.reasonFor(mainActivity.tuneFileName);
            if (readFailure != null) {
                return readFailure;
            }
            // Checksums are judged on a copy of the bytes as first opened, not the edited ones, so
            // edits can neither hide nor cause a damaged-read verdict.
            byte[] originalBytes = ms42TuneFile.originalBytes;
            Ms42TuneFile originalCopy = new Ms42TuneFile(Arrays.copyOf(originalBytes, originalBytes.length));
            String fileProblem = ChecksumLocator.validationError(originalCopy);
            if (fileProblem != null) {
                return fileProblem;
            }
            // Bad checksums are only listed for edited files, and the exempt block never counts;
            // an unedited file skips this check.
            if (ms42TuneFile.dirty) {
                ArrayList results = TuneChecksums.verifyAll(originalCopy);
                ArrayList bad = new ArrayList<>();
                for (Object resultObject : results) {
                    ChecksumResult result = (ChecksumResult) resultObject;
                    if (!result.isValid() && !Objects.equals(result.name, TuneChecksums.exemptBlock.name)) {
                        bad.add(resultObject);
                    }
                }
                ArrayList badNames = new ArrayList<>(bad.size());
                for (Object resultObject : bad) {
                    badNames.add(((ChecksumResult) resultObject).name);
                }
                if (!badNames.isEmpty()) {
                    return "This read is BAD: " + Collections2.join(badNames, null, null, null, null, 63) + " "
                            + (badNames.size() > 1 ? "don't" : "doesn't")
                            + " match what's in it, so the read is damaged. VaneWorks won't fix that up and flash it. Read the car again.";
                }
            }
            // Partial flashes are accepted at this point; only FULL goes on to the program checks.
            if (mode != Ds2Flasher$Mode.FULL) {
                return null;
            }
            String programVersionCheck = TuneUtil.programCheck(ms42TuneFile);
            if (programVersionCheck != null) {
                return programVersionCheck;
            }
            ChecksumResult programCrc = TuneChecksums.find(originalCopy, TuneChecksums.programCrc);
            // A found program CRC decides the result; a missing one falls through to the final
            // message after the branches.
            if (programCrc != null) {
                if (!programCrc.isValid()) {
                    return "The program part of this file is damaged: its Program CRC doesn't match. VaneWorks never edits the program, so it won't fix that up. A FULL flash is blocked: use Partial (tune only), or a good 512K file. Files saved by Chipster MSS5X often have this (a known checksum bug in it): use an untouched read.";
                }
                return null;
            }
        } else {
            // For the 430069 update, a DME with an MS43 software ID is searched for 43, then a
            // digit or X, then three digits. For example, 430066 passes, while 430069, any 43X
            // match or no match at all is refused.
            if (currentSoftware != null) {
                DmeInfo link = mainActivity.currentLink;
                if (link != null) {
                    String softwareId = link.softwareId;
                    if (DmeDetector.isMs43SoftwareId(softwareId)) {
                        if (!DmeDetector.isMs43SoftwareId(softwareId)) {
                            return "This DME is already on " + mainActivity.currentLink.displayId() + ". The 430069 update is only for older MS43 software, so it's blocked.";
                        }
                        Pattern pattern = Pattern.compile("43[0-9X]\\d{3}");
                        Matcher matcher = pattern.matcher(softwareId);
                        MatchValue match = MathUtils.find(matcher, 0, softwareId);
                        String found;
                        if (match == null || (found = match.value()).equals("430069") || PathUtils.startsWith(found, "43X", false)) {
                            return "This DME is already on " + mainActivity.currentLink.displayId() + ". The 430069 update is only for older MS43 software, so it's blocked.";
                        }
                    }
                }
            }
            // The update changes the program, so Partial is refused whenever currentSoftware is
            // set.
            if (mode == Ds2Flasher$Mode.PARTIAL_CAL && currentSoftware != null) {
                return "This is the update to 430069: the program changes too, so it has to be a Full (program + tune) flash.";
            }
            if (mode == Ds2Flasher$Mode.PARTIAL_CAL && needsProgramChange(tune)) {
                return "This tune changes the DME's program (EWS delete), and a Partial flash only writes the tune. Pick Full (program + tune).";
            }
            if (mode == Ds2Flasher$Mode.PARTIAL_CAL && TuneUtil.tuneVersion(tune) == null) {
                return "This tune's version number can't be read where the DME checks it, so the DME would refuse the tune at the end of the flash and the car wouldn't start.";
            }
            List gaps = findChangedRanges(tune, mode);
            if (!gaps.isEmpty()) {
                int byteCount = 0;
                for (Object gapObject : gaps) {
                    t.b_2 gap = (t.b_2) gapObject;
                    byteCount += gap.b - gap.a + 1;
                }
                ArrayList regionNames = new ArrayList<>(gaps.size());
                for (Object gapObject : gaps) {
                    regionNames.add(regionName(tune, ((t.b_2) gapObject).a));
                }
                return "This read is INCOMPLETE: " + byteCount + " bytes in the "
                        + Collections2.join(new ArrayList(new LinkedHashSet(regionNames)), " and ", null, null, null, 62) + " "
                        + String.format("couldn't be read off the DME (first gap at 0x%05X) and are just FF. Flashing it would write those gaps to the car, so it's blocked. Read the car again.", ((t.b_2) gaps.get(0)).a);
            }
            String readFailure = ReadFailure.reasonFor(mainActivity.tuneFileName);
            if (readFailure != null) {
                return readFailure;
            }
            // All checksum checks below read the original tune, not the edited one.
            TuneData2 original = tune.getOriginal();
            ChecksumResult monitor = TuneChecksums.calibrationMonitor(original);
            // A file without a calibration monitor is refused outright.
            if (monitor == null) {
                return "Couldn't find the calibration monitor checksum in this file.";
            }
            ChecksumResult altMonitor = TuneChecksums.find(original, TuneChecksums.altMonitor);
            // A PARTIAL_64K file without address 458158 whose standard monitor fails while the
            // alternative one passes is refused, with the message pointing to a full 512K read.
            if (tune.layout == TuneFile.Layout.PARTIAL_64K
                    && tune.toOffset(458158) == null
                    && !monitor.isValid()
                    && altMonitor != null
                    && altMonitor.isValid()) {
                return "This file's monitor checksum doesn't match the layout this app knows, so it won't flash it. Use a full 512K read instead.";
            }
            if (tune.dirty) {
                ArrayList results = TuneChecksums.verifyAll(original);
                ArrayList bad = new ArrayList<>();
                for (Object resultObject : results) {
                    ChecksumResult result = (ChecksumResult) resultObject;
                    if (!result.isValid() && !Objects.equals(result.name, TuneChecksums.exemptBlock.name)) {
                        bad.add(resultObject);
                    }
                }
                ArrayList badNames = new ArrayList<>(bad.size());
                for (Object resultObject : bad) {
                    badNames.add(((ChecksumResult) resultObject).name);
                }
                // For edited files, a missing alternative monitor is reported by name, as though
                // it were bad, so the file is refused.
                ArrayList reported = new ArrayList(badNames);
                reported.addAll(altMonitor == null ? TuneUtil.singletonList(TuneChecksums.altMonitor.name) : Collections.emptyList());
                if (!reported.isEmpty()) {
                    return "This read is BAD: " + Collections2.join(reported, null, null, null, null, 63) + " "
                            + (reported.size() > 1 ? "don't" : "doesn't")
                            + " match what's in it, so the read is damaged. VaneWorks won't fix that up and flash it. Read the car again.";
                }
            }
            if (mode != Ds2Flasher$Mode.FULL) {
                return null;
            }
            String programVersionCheck = TuneUtil.programCheck(tune);
            if (programVersionCheck != null) {
                return programVersionCheck;
            }
            // Both the program CRC and the program monitor are checked, and a missing program
            // monitor refuses FULL.
            ChecksumResult programCrc = TuneChecksums.find(original, TuneChecksums.programCrc);
            if (programCrc != null) {
                ChecksumResult programMonitor = TuneChecksums.programMonitor(original);
                if (programMonitor == null) {
                    return "Couldn't find the program monitor checksum in this file, so a FULL flash is blocked.";
                }
                List candidates = Arrays.asList(programCrc, programMonitor);
                ArrayList damaged = new ArrayList<>();
                // The labelled continue skips counting one result without leaving the outer loop.
                // For example, an unedited file whose invalid program monitor has a range ending
                // at 460000 is not counted, while an edited file's invalid sum is counted whatever
                // its ranges.
                candidates:
                for (Object resultObject : candidates) {
                    ChecksumResult result = (ChecksumResult) resultObject;
                    if (!result.isValid()) {
                        // An unedited file only counts as damaged where the sum covers nothing past 0x70000.
                        if (!tune.dirty) {
                            List ranges = result.ranges;
                            for (Object rangeObject : ranges) {
                                if (((t.b_2) rangeObject).b >= 458752) {
                                    continue candidates;
                                }
                            }
                        }
                        damaged.add(resultObject);
                    }
                }
                if (!damaged.isEmpty()) {
                    return "The program part of this file is damaged: "
                            + Collections2.join(damaged, " and ", null, null, new ResultMapper(20), 30) + " "
                            + (damaged.size() > 1 ? "don't" : "doesn't")
                            + " match. VaneWorks never edits the program, so it won't fix that up. A FULL flash is blocked: use Partial (tune only), or a good 512K file.";
                }
                return null;
            }
        }
        // Reached only in FULL mode with no program CRC found, since every non-FULL path has
        // already returned null.
        return "Couldn't find the program checksum in this file, so a FULL flash is blocked.";
    }

    /**
     * Shows the last confirmation before a flash: the mode in the title, the DME part number and
     * file name, the firmware and checksum state, then status lines for backup, update, recovery,
     * beta and override. dmeInfo must be non-null because its partNumber is read unconditionally.
     * FLASH IT passes the tune, mode and recovery flag to FlashActionListener; dismissal goes to
     * DismissListener.
     */
    public final void showConfirmDialog(TuneData2 currentTune, TuneData2 selectedTune,
                                        Ds2Flasher$Mode selectedMode, String checksumSummary,
                                        DmeInfo dmeInfo, List<String> warnings, boolean isTuneUpdate) {

        List<String> statusLines = new ArrayList<>();

        // The backup line follows the switch. In FULL mode it notes that only the tune part is
        // backed up, matching the calibration-only read in runFlash.
        if (!backupSwitch.isChecked()) {
            statusLines.add("\u2718 No backup read");
        } else if (selectedMode == Ds2Flasher$Mode.FULL) {
            statusLines.add("\u2714 Tune backed up first (the program isn't)");
        } else {
            statusLines.add("\u2714 Backed up first");
        }

        if (currentSoftware != null) {
            int tableCount = tuneTableCount;
            String updateDetail = "\u2b06 Update " + currentSoftware + " \u2192 430069 with " + (tableCount > 0 ? "BMW's stock 430069 tune + " + tableCount + " of your tune tables" : "BMW's stock 430069 tune") + ". VIN and immobilizer data stay (the bootloader isn't written).";
            statusLines.add(updateDetail);
        }
        if (isTuneUpdate) {
            statusLines.add("\u267b Recovery: the last flash of this DME didn't finish");
        }
        if (currentTune instanceof Ms42TuneFile) {
            statusLines.add("\u26a0 MS42 flashing is in beta");
        }
        // Each caller-supplied warning becomes its own line, after the fixed lines.
        for (String warning : warnings) {
            statusLines.add("\u26a0 " + warning);
        }
        if (safetyOverride) {
            statusLines.add("\u26a0 Battery check is OFF (safety override)");
        }
        if (activity.isBenchEnabled()) {
            statusLines.add("\u26a0 Wi-Fi flashing is in beta: keep the phone right next to the adapter");
        }

        // The full checksum summary appears only when it contains a cross mark; otherwise one tick
        // line stands for it.
        String checksumLine;
        if (Strings.contains(checksumSummary, "\u2718", false)) {
            checksumLine = "Checksums:\n" + checksumSummary;
        } else {
            checksumLine = "Checksums \u2714";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        String modeLabel = selectedMode == Ds2Flasher$Mode.FULL ? "FULL (program + tune)" : "PARTIAL (tune only)";
        builder.setTitle("\u26a1 Flash " + modeLabel + "?");

        StringBuilder messageSb = new StringBuilder();
        messageSb.append("DME: ").append(dmeInfo.partNumber).append(" \u00b7 ").append(activity.tuneFileName).append("\n");
        messageSb.append(currentTune.getFirmware().getLabel()).append(" \u00b7 ").append(checksumLine).append("\n\n");
        messageSb.append(Collections2.join(statusLines, "\n", null, null, null, 62));
        messageSb.append("\n\nIf it fails: don't start the car. Key off 10 seconds, back on, flash again. The unlock resets when the DME restarts; if it still refuses, leave the key off a few minutes.");

        builder.setMessage(messageSb.toString());

        builder.setPositiveButton("FLASH IT", new FlashActionListener(this, selectedTune, selectedMode, isTuneUpdate, 0));
        builder.setNegativeButton("Cancel", null);

        builder.setOnDismissListener(new DismissListener(1, this));
        builder.show();
    }

    /**
     * Asks for a key-off cycle after a refused unlock. Only the confirm button runs the given
     * action, through DialogActionListener2, and Cancel drops it.
     */
    public final void showKeyOffDialog(ResultAction action) {
        new AlertDialog.Builder(this.activity)
            .setTitle("Turn the key off first")
            .setMessage("The DME refused the unlock key on the last try, and it locks itself after 2 wrong keys. Turn the key off, wait, and turn it back on before flashing again.\n\nThe unlock resets when the DME restarts; if it still refuses, leave the key off a few minutes.")
            .setPositiveButton("The key was off and back on", new DialogActionListener2(this, action, 3))
            .setNegativeButton("Cancel", null)
            .show();
    }

    /**
     * Warns about a low phone battery. Charge first is the positive button and does nothing more;
     * the risky choice is the negative button and goes to BatteryCheckDialogListener.
     */
    public final void showLowBatteryDialog(String reason) {
        new AlertDialog.Builder(activity)
            .setTitle("\ud83d\udd0b Phone battery is low")
            .setMessage(reason + "\n\nFlash anyway? A partial flash takes about a minute and a full one about 5, so a big battery is usually fine. But if the phone dies or shuts itself off mid-flash, the DME is left half-written and needs a recovery flash before the car will start.\n\nTip: turn battery saver off, keep the screen on and close other apps.")
            .setPositiveButton("Charge first", null)
            .setNegativeButton("Flash anyway (my risk)", new BatteryCheckDialogListener(this, 4))
            .show();
    }

    /**
     * Clears the 430069 update state and picks the default mode for the open tune: FULL for an
     * MS42 file whose range flag is exactly TRUE, and PARTIAL_CAL otherwise, including a null
     * flag. The infoText check skips the redraw when the views don't exist yet.
     */
    public final void updateFlashMode() {
        this.currentSoftware = null;
        this.tuneTableCount = 0;
        if (this.infoText != null) {
            TuneData2 currentTune = activity.currentTune;

            Ms42TuneFile ms42Tune = currentTune instanceof Ms42TuneFile ? (Ms42TuneFile) currentTune : null;

            if (ms42Tune != null ? Objects.equals(ms42Tune.getRangeFlag(), Boolean.TRUE) : false) {
                this.mode = Ds2Flasher$Mode.FULL;
            } else {
                this.mode = Ds2Flasher$Mode.PARTIAL_CAL;
            }
            refreshUi();
        }
    }

    /**
     * Returns a warning when the phone is under 30% and unplugged, otherwise null. It reads the
     * sticky battery broadcast without a receiver, and a missing broadcast, an unknown level or
     * scale, or any power source returns null. Integer division sets the edge: level 59 of scale
     * 200 gives 5900 / 200 = 29, which warns, while 60 of 200 gives exactly 30, which doesn't.
     */
    public final String checkPhoneBattery() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent intent = activity.registerReceiver(null, intentFilter);
        if (intent == null) {
            return null;
        }
        int level = intent.getIntExtra("level", -1);
        int scale = intent.getIntExtra("scale", -1);
        boolean plugged = intent.getIntExtra("plugged", 0) != 0;
        if (level < 0 || scale <= 0 || plugged) {
            return null;
        }
        int percent = (level * 100) / scale;
        if (percent < 30) {
            return "Your phone is at " + percent + "% (VaneWorks asks for 30% or a charger).";
        }
        return null;
    }

    /**
     * True when TuneChecksums.programChanges finds any difference between the tune and its
     * original.
     */
    public final boolean needsProgramChange(TuneData2 tune) {
        List list = (List) this.lazyChecksums.get();
        return !TuneChecksums.programChanges(tune, tune.getOriginal()).isEmpty();
    }

    /** Ends a flash run on this page: Flash can be pressed again. */
    public final void finish() {
        this.flashInProgress = false;
        refreshUi();
    }

    /**
     * Redraws the flash card for what is open and connected, in priority order: MS45 panel, M3
     * file, MS41 file, nothing open, an MS41 car with another family's file, then the MS42/MS43
     * modes. In the last case blockReason sets the status and whether Flash is enabled. This may
     * change mode from PARTIAL_CAL to FULL.
     */
    public final void refreshUi() {
        TuneData2 currentTune = activity.currentTune;
        modeRow.removeAllViews();

        // m3Car is true for an open M3 file with no main tune, or otherwise when the connected DME
        // reports a variant. ms41Car is decided the same way from the MS41 read and msNumber, and
        // is false whenever m3Car is true.
        boolean m3Car;
        if (currentTune != null || TuneUtil.loadedTune == null) {
            DmeInfo currentLink = activity.currentLink;
            m3Car = (currentLink != null ? currentLink.dmeVariant() : null) != null;
        } else {
            m3Car = true;
        }
        boolean ms41Car;
        if (!m3Car) {
            if (currentTune != null || ReadReports.currentRead == null) {
                DmeInfo currentLink = activity.currentLink;
                ms41Car = (currentLink != null ? currentLink.msNumber() : null) != null;
            } else {
                ms41Car = true;
            }
        } else {
            ms41Car = false;
        }
        // The backup note follows the car: M3 and MS41 get text about their own backups, and an
        // MS42 tune gets the standard text rewritten to 32K and about 10 s.
        TextView noteView = this.backupNote;
        if (noteView != null) {
            noteView.setText(
                m3Car ? "M3 (beta): before anything is erased VaneWorks reads both tunes off the car and saves them in VaneWorks/Bins/Backups. That backup is what a recovery puts back." : ms41Car ? "MS41 (beta): before the first flash VaneWorks needs a full 256K read of this car. It finds it in VaneWorks/Bins/Backups, or reads it for you (about 5 minutes)." : currentTune instanceof Ms42TuneFile ? PathUtils.replace(PathUtils.replace("Saves the tune (64K calibration) that's on the car right now, about 20 s, before writing anything. The program part isn't backed up: for a FULL flash, keep a 512K read of the car from the READ step. Kept in VaneWorks/Bins/Backups.", "(64K calibration)", "(32K calibration)"), "about 20 s", "about 10 s") : "Saves the tune (64K calibration) that's on the car right now, about 20 s, before writing anything. The program part isn't backed up: for a FULL flash, keep a 512K read of the car from the READ step. Kept in VaneWorks/Bins/Backups."
            );
        }
        if (resetRow != null) {
            // 0 is View.VISIBLE and 8 is View.GONE. The reset and backup rows show only when
            // neither M3 nor MS41 applies, and the advanced row hides only for MS41.
            resetRow.setVisibility(!m3Car && !ms41Car ? 0 : 8);
        }
        if (backupSwitch != null) {
            backupSwitch.setVisibility(!ms41Car && !m3Car ? 0 : 8);
        }
        if (advancedRow != null) {
            advancedRow.setVisibility(!ms41Car ? 0 : 8);
        }
        // With no tune but an MS45 file open, the MS45 panel redraws the shared views and nothing
        // else here runs.
        if (currentTune == null && ReadReports.activeDme != null) {
            FlashPanel flashPanel = this.ms45Part;
            if (flashPanel != null) {
                flashPanel.refreshPanel();
                return;
            }
        }

        flashButton.setText(this.activity.isBenchEnabled() ? "\u26a1  FLASH OVER WI-FI" : "\u26a1  FLASH TO DME");

        if (currentTune == null) {
            MssImage m3Tune = TuneUtil.loadedTune;
            if (m3Tune != null && this.mss54Part != null) {
                M3FlashPage m3FlashPage = this.mss54Part;
                TextView infoView = this.infoText;
                TextFitLinearLayout row = this.modeRow;
                GrowButton button = this.flashButton;
                row.removeAllViews();
                // The M3 row offers only the tune-only choice, already selected, next to an
                // instructions button with zero width, wrap-content height and weight 1.
                row.addView(m3FlashPage.ui.choice("Partial \u00b7 tune only (beta)", true, ThemeColors.alertRed, 1.0f, new ValueTask(27)));
                GrowButton instructions = m3FlashPage.ui.button("\ud83d\udcd6  Show instructions", ThemeColors.accentBlue, new UnlockKeyCallback(m3FlashPage, 1));
                instructions.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                instructions.setMinHeight(m3FlashPage.ui.dp(40));
                instructions.setMinimumHeight(m3FlashPage.ui.dp(40));
                instructions.setContentDescription("mss54:instructions");
                row.addView(instructions);
                button.setText("\u26a1  FLASH M3 TUNE (BETA)");
                String problem = m3FlashPage.checkFileForFlash(m3Tune);
                if (problem != null) {
                    ViewFactory.setStatus(infoView, "\u26a0 " + problem, Tone.WARN);
                } else {
                    ViewFactory.setInfo(m3FlashPage.ui, infoView, Strings.beforeLast(TuneUtil.m3FileName, '.'),
                            "Writes the two 16K tunes only (software " + m3Tune.idText + "). It reads a backup first, then about a minute of writing and a minute reading it back.\n\ud83e\uddea Beta: this has never been tried on a real M3. Keep a full read of the car.");
                }
                // Flash is enabled only when the file has no problem and neither the app nor the
                // M3 page is busy.
                boolean enabled = problem == null && !MainActivity.busy && !m3FlashPage.busy;
                ViewFactory.setEnabled(button, enabled);
                return;
            }
            Ms41Ecu ms41Image = ReadReports.currentRead;
            if (ms41Image != null && this.ms41Part != null) {
                Ms41FlashPages ms41Page = this.ms41Part;
                TextView infoView = this.infoText;
                TextFitLinearLayout row = this.modeRow;
                GrowButton button = this.flashButton;
                row.removeAllViews();
                row.addView(ms41Page.uiBuilder.choice("Partial \u00b7 tune only (beta)", true, ThemeColors.alertRed, 1.0f, new ValueTask(26)));
                GrowButton instructions = ms41Page.uiBuilder.button("\ud83d\udcd6  Show instructions", ThemeColors.accentBlue, new FlashStateFactory(ms41Page, 3));
                instructions.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
                instructions.setMinHeight(ms41Page.uiBuilder.dp(40));
                instructions.setMinimumHeight(ms41Page.uiBuilder.dp(40));
                instructions.setContentDescription("ms41:instructions");
                row.addView(instructions);
                button.setText("\u26a1  FLASH MS41 TUNE (BETA)");
                // Same layout as the M3 case, with MS41 validation of the current read against its
                // file name.
                String problem = ms41Page.validationError(ms41Image, ReadReports.currentName);
                if (problem != null) {
                    ViewFactory.setStatus(infoView, "\u26a0 " + problem, Tone.WARN);
                } else {
                    ViewFactory.setInfo(ms41Page.uiBuilder, infoView, Strings.beforeLast(ReadReports.currentName, '.'),
                            "Writes the 24K tune only (CAL ID " + ms41Image.tuneName + "): about a minute of writing, then about 20 s reading it back.\n\ud83e\uddea MS41 flashing is in beta. You need a battery charger, a jumper wire for the 20-pin plug under the hood, and a full read of this car (VaneWorks finds it or reads it).");
                }
                // Enabled only when there is no validation problem and neither the app nor the
                // MS41 page is busy.
                boolean enabled = problem == null && !MainActivity.busy && !ms41Page.busy;
                ViewFactory.setEnabled(button, enabled);
                return;
            }
        }

        if (currentTune == null) {
            ViewFactory.setStatus(infoText, "Open or read a tune first (READ step).", Tone.QUIET);
            ViewFactory.setEnabled(flashButton, false);
            return;
        }

        // A connected MS41 blocks any other family's file before the mode choices are drawn.
        DmeInfo currentLink = activity.currentLink;
        if (currentLink != null) {
            String ms41Name = currentLink.msNumber();
            if (ms41Name != null) {
                ViewFactory.setStatus(infoText, "\u26a0 " + "This car has an " + ms41Name + ", and this file is for another DME. Open or read an MS41 tune to flash it (beta).", Tone.WARN);
                ViewFactory.setEnabled(flashButton, false);
                return;
            }
        }

        // Program changes and the 430069 update need FULL, so a PARTIAL_CAL selection is raised
        // here; this line never lowers FULL back.
        if ((needsProgramChange(currentTune) || currentSoftware != null) && mode == Ds2Flasher$Mode.PARTIAL_CAL) {
            mode = Ds2Flasher$Mode.FULL;
        }

        // Full is offered only for FULL_512K layouts; other files get just the Partial choice.
        modeRow.addView(uiFactory.choice("Partial \u00b7 tune only", mode == Ds2Flasher$Mode.PARTIAL_CAL, ThemeColors.alertRed, 1.0f, new FlashStep(this, 0)));
        if (currentTune.layout == TuneFile.Layout.FULL_512K) {
            modeRow.addView(uiFactory.choice("Full \u00b7 program + tune", mode == Ds2Flasher$Mode.FULL, ThemeColors.alertRed, 1.15f, new FlashStep(this, 1)));
        }

        // Uses the same check onFlashClicked applies, so the status text matches what a press
        // would refuse.
        String strS = blockReason(currentTune, mode);
        if (strS != null) {
            ViewFactory.setStatus(infoText, "\u26a0 " + strS, Tone.WARN);
        } else {
            String title = Strings.beforeLast(activity.tuneFileName, '.');
            String modeText;
            switch (mode) {
                case PARTIAL_CAL: {
                    String layoutName = currentTune.getLayoutName();
                    String sizeName = Strings.before(layoutName, ' ', layoutName);
                    // For FULL_512K the size comes from the descriptor instead of the layout name:
                    // 65536 bytes shows as 64K.
                    if (currentTune.layout == TuneFile.Layout.FULL_512K) {
                        sizeName = null;
                    }
                    // The quoted writing time is 5 seconds for MS42 and 10 for any other family.
                    modeText = "Writes the " + (sizeName == null ? currentTune.descriptor.size / 1024 + "K" : sizeName)
                            + " tune (calibration) only. About " + (currentTune.descriptor.family == DmeFamily.MS42 ? 5 : 10)
                            + " seconds of writing.";
                    break;
                }
                case FULL:
                    modeText = "Writes program + tune (512K minus the bootloader). About 40 seconds of writing.";
                    break;
                default:
                    // Only the two handled modes are expected here; any other value throws.
                    throw new IllegalToneException();
            }
            String mafNote;
            // The MAF hack note applies only to tune-only flashes, where the car's program must
            // already have the hack.
            if (mode == Ds2Flasher$Mode.PARTIAL_CAL) {
                Ms42TuneFile ms42Tune = currentTune instanceof Ms42TuneFile ? (Ms42TuneFile) currentTune : null;
                if (ms42Tune != null ? Objects.equals(ms42Tune.getRangeFlag(), Boolean.TRUE) : false) {
                    mafNote = "\n\u26a0 This tune is made for the MAF hack 2048 kg/h. A tune-only flash only goes on if the car's program has the hack too.";
                } else {
                    mafNote = "";
                }
            } else {
                mafNote = "";
            }
            String updateNote = currentSoftware != null
                    ? "\n\u2b06 Update " + currentSoftware + " \u2192 430069 with " + (tuneTableCount > 0 ? "BMW's stock 430069 tune + " + tuneTableCount + " of your tune tables" : "BMW's stock 430069 tune") + ". Your car keeps its own VIN and immobilizer data."
                    : "";

            ViewFactory.setInfo(uiFactory, infoText, title,
                    modeText + mafNote + updateNote + (currentTune.descriptor.family == DmeFamily.MS42 ? "\n\ud83e\uddea MS42 flashing is in beta: keep a full backup." : ""));
        }
        // Enabled only when nothing blocks and the app isn't busy.
        boolean enabled = strS == null && !MainActivity.busy;
        ViewFactory.setEnabled(flashButton, enabled);
    }

    /**
     * Handles a Flash press by routing to the M3, MS41, MS45 or MS42/MS43 flow according to what
     * is open. Each route refuses early with a message that nothing was sent or written. The
     * MS42/MS43 route runs the key-off check, blockReason, flash access and phone battery checks,
     * then builds a checksum-fixed copy and opens a link session whose tasks carry the flash on.
     */
    public final void onFlashClicked() {
        MainActivity mainActivity = this.activity;

        if (mainActivity.currentTune == null) {
            if (TuneUtil.loadedTune != null) {
                this.mss54Part.requestFlash();
                return;
            }
            if (ReadReports.currentRead != null) {
                Ms41FlashPages ms41Page = this.ms41Part;
                // A busy MS41 page ignores the press.
                if (ms41Page.busy) {
                    return;
                }
                Ms41Ecu ms41Image = ReadReports.currentRead;
                if (ms41Image == null) {
                    return;
                }
                String error = ms41Page.validationError(ms41Image, ReadReports.currentName);
                if (error != null) {
                    ms41Page.activity.showError("Can't flash this file", error + "\n\nNothing was sent.");
                    return;
                }
                // Readiness and flash access are checked after validation, so a bad file is
                // reported before access is requested.
                if (!ms41Page.activity.confirmReady()) {
                    return;
                }
                if (!ms41Page.activity.isFlashAllowed()) {
                    ms41Page.activity.requestFlashAccess(true, new ValueTask(5));
                    return;
                }

                // Checksums are fixed on a copy of the image, so the open read stays untouched.
                // Any failure shows an error and sends nothing.
                byte[] finalImagePatched;
                try {
                    byte[] imageBytes = ms41Image.image;
                    byte[] copiedBytes = Arrays.copyOf(imageBytes, imageBytes.length);
                    Ms41Ecu workingCopy = new Ms41Ecu(copiedBytes, ms41Image.workingImage);
                    workingCopy.fixChecksums();
                    finalImagePatched = workingCopy.getFlatImage();
                } catch (Exception e) {
                    String errMsg = e.getMessage();
                    ms41Page.activity.showError("Can't flash this file", (errMsg == null ? "unknown problem" : errMsg) + "\n\nNothing was sent.");
                    return;
                }

                // busy is set before the instructions open, so a second press is ignored, and the
                // patched image goes to LambdaAction.
                ms41Page.busy = true;
                ms41Page.showInstructions(new LambdaAction(ms41Page, finalImagePatched, 19));
                return;
            }
        }

        // A connected MS41 refuses any other family's file, matching the status refreshUi shows.
        DmeInfo link = mainActivity.currentLink;
        if (link != null) {
            String ms41Name = link.msNumber();
            if (ms41Name != null) {
                this.activity.showError("Can't flash this car", "This car has an " + ms41Name + ", and this file is for another DME. Open or read an MS41 tune to flash it (beta)." + "\n\nNothing was sent.");
                return;
            }
        }

        TuneData2 tune = this.activity.currentTune;
        String checkingCable = "Checking the cable\u2026";

        if (tune == null) {
            if (ReadReports.activeDme != null) {
                // The MS45 route checks the phone battery first. A low battery shows the dialog
                // and stops unless batteryWarned is set, and getting past the check clears the
                // flag.
                if (!this.batteryWarned) {
                    String low = this.checkPhoneBattery();
                    if (low != null) {
                        this.showLowBatteryDialog(low);
                        return;
                    }
                }
                this.batteryWarned = false;
                FlashPanel ms45 = this.ms45Part;
                Ms45Tune file = ReadReports.activeDme;
                // The MS45 flash proceeds only when none is in progress and the activity confirms
                // it is ready; otherwise the press does nothing.
                if (file != null && !ms45.flashInProgress && ms45.activity.confirmReady()) {
                    String cantFlashReason = ms45.checkFlashable(file);
                    if (cantFlashReason != null) {
                        ms45.activity.showError("Can't flash this file", cantFlashReason + "\n\nNothing was written.");
                        return;
                    }
                    if (!ms45.activity.isFlashAllowed()) {
                        ms45.activity.requestFlashAccess(true, new ValueTask(5));
                        return;
                    }

                    // The in-progress flag is set before the connect dialog opens, so later
                    // presses are ignored while the session runs.
                    ms45.flashInProgress = true;
                    boolean selectedFlash = ms45.fullFlash;
                    AlertDialog progressDlg = new AlertDialog.Builder(ms45.activity)
                            .setTitle("Looking for the DME\u2026")
                            .setMessage(ms45.activity.isBenchEnabled() ? "Talking to the Wi-Fi adapter\u2026" : checkingCable)
                            .setCancelable(false)
                            .show();
                    // These holders are created for each press and shared by the session task and
                    // the continuation passed to openLinkSession; success starts true.
                    q.n_2 stateRef = new q.n_2();
                    q.n_2 linkRef = new q.n_2();
                    q.j_2 successRef = new q.j_2();
                    successRef.a = true;
                    ms45.activity.openLinkSession(
                            new ErrorMessageHandler(linkRef, 8),
                            true,
                            new PostToUiTask(progressDlg, file, ms45, successRef, stateRef, linkRef, selectedFlash),
                            new MultiLambda(successRef, stateRef, ms45, 13));
                    return;
                }
            }
        } else if (!this.flashInProgress && mainActivity.confirmReady()) {
            // When a refused unlock is pending, the key-off dialog comes first and its action is
            // FlashStep(this, 7).
            if (((ConnectTask) lazySettings.get()).isSet()) {
                showKeyOffDialog(new FlashStep(this, 7));
                return;
            }

            // mode is read once, so every check below and the session tasks use the same value
            // even if the field changes.
            Ds2Flasher$Mode mode = this.mode;
            String blockReason = this.blockReason(tune, mode);
            if (blockReason != null) {
                ViewFactory.setStatus(this.infoText, "\u26a0 " + blockReason, Tone.WARN);
                this.activity.showError("Can't flash this file", blockReason + "\n\nNothing was written.");
                return;
            }

            if (!this.activity.isFlashAllowed()) {
                this.activity.requestFlashAccess(true, new ValueTask(5));
                return;
            }

            // Same one-time-skippable phone battery check as the MS45 route.
            if (!this.batteryWarned) {
                String low2 = this.checkPhoneBattery();
                if (low2 != null) {
                    this.showLowBatteryDialog(low2);
                    return;
                }
            }
            this.batteryWarned = false;
            List expected = (List) this.lazyChecksums.get();
            byte[] tuneBytes = tune.data;
            // The flash works on a copy of the tune's bytes, so fixing checksums never changes the
            // open tune.
            TuneData2 target = tune.withBytes(Arrays.copyOf(tuneBytes, tuneBytes.length));

            ArrayList fixedChecksums;
            try {
                // fixAll fixes the copy against the original. An IllegalStateException stops here
                // with its message, or with a default one when the message is null.
                fixedChecksums = TuneChecksums.fixAll(target, tune.getOriginal());
            } catch (IllegalStateException e) {
                String reason = e.getMessage();
                this.activity.showError("Can't flash this file", reason == null ? "Checksums couldn't be fixed. Nothing was written." : reason);
                return;
            }

            // The checksums each file kind must have: MS42 needs the calibration CRC, plus the
            // program CRC for FULL, and MS43 also needs the matching monitors. For example, an
            // MS43 partial flash expects Calibration CRC and Calibration monitor; if fixAll found
            // only Calibration CRC, Calibration monitor is missing and the flash is refused.
            Set expectedNames;
            if (tune instanceof Ms42TuneFile) {
                if (mode == Ds2Flasher$Mode.FULL) {
                    expectedNames = new LinkedHashSet<>(Arrays.asList("Program CRC", "Calibration CRC"));
                } else {
                    expectedNames = TuneUtil.setOfOne("Calibration CRC");
                }
            } else if (mode == Ds2Flasher$Mode.FULL) {
                expectedNames = new LinkedHashSet<>(Arrays.asList("Program CRC", "Program monitor", "Calibration CRC", "Calibration monitor"));
            } else {
                expectedNames = new LinkedHashSet<>(Arrays.asList("Calibration CRC", "Calibration monitor"));
            }

            ArrayList names = new ArrayList<>(fixedChecksums.size());
            for (Object fixedObject : fixedChecksums) {
                names.add(((ScaleListener) fixedObject).name);
            }
            Set fileNames = new LinkedHashSet(names);
            Collection missing;
            // An empty result means every expected name is missing.
            if (fileNames.isEmpty()) {
                missing = new LinkedHashSet(expectedNames);
            } else {
                missing = new LinkedHashSet<>();
                for (Object name : expectedNames) {
                    if (!fileNames.contains(name)) {
                        missing.add(name);
                    }
                }
            }

            if (!missing.isEmpty()) {
                this.activity.showError("Can't flash this file", "VaneWorks couldn't find these checksums in the file: " + Collections2.join(missing, null, null, null, null, 63) + ".\n\nNothing was written. The file may be damaged or for a different DME.");
                return;
            }

            // Program CRC or Program monitor results that aren't ok are collected. They block only
            // a FULL flash, since a partial one doesn't write the program.
            ArrayList programChecksums = new ArrayList<>();
            for (Object fixedObject : fixedChecksums) {
                ScaleListener result = (ScaleListener) fixedObject;
                if (!result.ok && (Objects.equals(result.name, TuneChecksums.programCrc.name) || Objects.equals(result.name, "Program monitor"))) {
                    programChecksums.add(fixedObject);
                }
            }

            if (mode == Ds2Flasher$Mode.FULL && !programChecksums.isEmpty()) {
                this.activity.showError("Can't flash this file", "The program part of this file is damaged: "
                        + Collections2.join(programChecksums, " and ", null, null, new ResultMapper(21), 30) + " "
                        + (programChecksums.size() > 1 ? "don't" : "doesn't")
                        + " match. VaneWorks never edits the program, so it won't fix that up.\n\nNothing was written. Use Partial (tune only), or a good 512K file.");
                return;
            }

            // The checksum report is logged here and also handed to the session task.
            String checksumReport = Collections2.join(fixedChecksums, "\n", null, null, new ResultMapper(22), 30);
            TextHelper.logPair("Checksums ready:\n", checksumReport, this.activity);

            // Marked in progress before the dialog and session start, so presses during the run
            // are ignored until finish() clears it.
            flashInProgress = true;

            AlertDialog connectDialog = new AlertDialog.Builder(this.activity)
                    .setTitle("Looking for the DME\u2026")
                    .setMessage(this.activity.isBenchEnabled() ? "Talking to the Wi-Fi adapter\u2026" : checkingCable)
                    .setCancelable(false)
                    .show();

            // These holders are created for each press and passed to both the session task and the
            // continuation; warningsRef starts as an empty list and success starts true.
            q.n_2 stateRef = new q.n_2();
            q.n_2 linkRef = new q.n_2();
            q.j_2 success = new q.j_2();
            success.a = true;
            q.n_2 warningsRef = new q.n_2();
            warningsRef.b = Collections.emptyList();
            q.n_2 resultRef = new q.n_2();
            this.activity.openLinkSession(new ErrorMessageHandler(linkRef, 0), true,
                    new RangeDialogTask(connectDialog, mode, tune, target, this, checksumReport, success, stateRef, linkRef, resultRef, warningsRef),
                    new ContinuationTask(success, stateRef, this, linkRef, target, mode, warningsRef, resultRef));
        }
    }

    /**
     * Returns a refusal when the connected DME's model name doesn't start with the expected
     * family, otherwise null. No link, or an empty model name, counts as unknown and doesn't
     * block. For example, expecting MS43 with a connected MS42 returns the message naming both.
     */
    public final String checkDmeType(String expected) {
        DmeInfo dmeInfo = this.activity.currentLink;
        if (dmeInfo != null) {
            String connected = dmeInfo.modelName();
            if (connected.length() <= 0) {
                connected = null;
            }
            if (connected != null && !PathUtils.startsWith(connected, expected, false)) {
                return "This file is for an " + expected + ", but the DME connected is an " + connected
                        + ". A bin can only go on the DME type it was made for: written to a different DME it lands in the wrong places and the car won't start. Open or read a tune for this "
                        + connected + ".";
            }
        }
        return null;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased, so any throwable is thrown as it
        // is; the RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
