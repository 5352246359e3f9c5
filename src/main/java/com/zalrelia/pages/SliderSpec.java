/*
 * Gives the live page one callback type whose behaviour is fixed by caseId and run by b with a
 * single argument. Case 0 receives a DME link and picks a live-data source: status blocks, an MS45
 * logger, a logging block at 125000 baud, MS42 RAM reads or stock address logging. It then
 * publishes the logger on the screen and reads samples until the screen's live flag turns false,
 * feeding gauges, the frame recorder, the log-row writer and the raw frame log. The other cases
 * pass a file, message, list or error to the screen or its activity, or answer a question about
 * its gauges. Each instance holds only caseId and the screen; all shared state lives on the
 * screen, and every throwable leaves b through sneakyThrow.
 */
package com.zalrelia.pages;

import com.zalrelia.core.AddressTables;
import com.zalrelia.core.Ms41Support;
import com.zalrelia.core.Channel;
import com.zalrelia.core.ColumnRules;
import com.zalrelia.core.CsvLogParser;
import com.zalrelia.core.DmeDetector;
import com.zalrelia.core.DmeFamily;
import com.zalrelia.core.DmeProtocol;
import com.zalrelia.core.DmeReader;
import com.zalrelia.core.DmeSession2;
import com.zalrelia.core.Ds2Family;
import com.zalrelia.core.Ds2Logger$Mode;
import com.zalrelia.core.Ds2Logger$Source;
import com.zalrelia.core.FlashProfile;
import com.zalrelia.core.LogWriter;
import com.zalrelia.core.FrameRecorder;
import com.zalrelia.core.FrameUtils;
import com.zalrelia.core.Gate;
import com.zalrelia.core.GuardedLink;
import com.zalrelia.core.KwpMode;
import com.zalrelia.core.Link;
import com.zalrelia.core.LiveDataLogger;
import com.zalrelia.core.LiveFeed$Source;
import com.zalrelia.core.LogChannels;
import com.zalrelia.core.M3Telemetry;
import com.zalrelia.core.Ms45Ident;
import com.zalrelia.core.Ms45LiveLogger;
import com.zalrelia.core.ParamDefinitions;
import com.zalrelia.core.RegionLoader;
import com.zalrelia.core.RangeFinder;
import com.zalrelia.core.ReadOnlyGate;
import com.zalrelia.core.ReadRequest;
import com.zalrelia.core.ScanState;
import com.zalrelia.core.Owner;
import com.zalrelia.core.GearboxProfiles;
import com.zalrelia.core.StatusLive$Kind;
import com.zalrelia.core.TuneUtil;
import com.zalrelia.core.VehicleSetup;
import com.zalrelia.core.WidebandChannels;
import com.zalrelia.core.WidebandInput;
import app.tasks.DmeInfo;
import app.tasks.Payload;
import app.tasks.FormulaParser;
import app.tasks.TextHelper;
import app.tasks.UiTask;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// Callbacks of the live page; caseId picks which one runs.
public final class SliderSpec implements p.l_2 {
    /**
     * Chooses the branch of b: 0 to 9 each have their own branch, and any other value falls to the
     * default, which shows one file as a list.
     */
    public final int caseId;
    /**
     * The screen that every branch reads and changes; case 0 also builds new instances around it
     * with ids 2 and 3 to act as message sinks.
     */
    public final MainScreen session;

    /**
     * Case 0 passes its own screen here with caseId 2 or 3 when it needs a sink that shows
     * messages.
     */
    public SliderSpec(MainScreen y, int i1) {
        this.caseId = i1;
        this.session = y;
    }

    /**
     * The argument's type depends on caseId: a Link for 0, a File for 1 and the default, a String
     * for 2 to 6, an Exception for 8 and a List for 9, while case 7 ignores it. Most cases return
     * kotlin Unit; 5 and 6 return a Boolean and 7 an Integer. A wrong argument type raises
     * ClassCastException, which the outer catch rethrows unchanged.
     */
    @Override
    public final Object b(Object link) {
        try {
            switch (this.caseId) {
                case 0: {
                    // runs the live-data logging loop until the page stops it
                    e.a0 empty = e.a0.a;
                    // empty is the value handed to every feed listener when live data ends with no
                    // playback running.
                    MainScreen screen = this.session;
                    Link dmeLink = (Link) link;
                    Ms45Ident ident = AppState.activeKey;
                    // A stored MS45 identity is used only when the read guard doesn't cover this
                    // link; otherwise it's dropped and the payload path below is taken.
                    if (ident == null || screen.activity.getReadGuard().isGuarded(dmeLink)) {
                        ident = null;
                    }
                    Payload payload;
                    if (ident != null) {
                        payload = null;
                    } else {
                        payload = screen.activity.findPayload(dmeLink);
                    }
                    StatusLive$Kind kind;
                    // The payload's gate kind decides whether status logging applies. MS4X leaves
                    // kind null for the normal paths, READ_ONLY needs a name that maps to MS41 or
                    // MSS54 plus live support, and UNKNOWN or NO_ANSWER abort before any logger is
                    // built.
                    if (payload != null) {
                        Gate gate = payload.store;
                        Ds2Family.Gate.Kind gateKind = gate.kind;
                        String keyName = gate.readOnlyName;
                        switch (gateKind) {
                            case MS4X:
                                kind = null;
                                break;
                            case READ_ONLY: {
                                String trimmed;
                                if (keyName != null) {
                                    trimmed = w.g_2.e0(keyName).toString();
                                } else {
                                    trimmed = null;
                                }
                                if (trimmed != null) {
                                    // "MS41.0" and "MS41.1" both map to the MS41 kind. Any other
                                    // string, or a null name, leaves kind null, and the check
                                    // after the switch refuses.
                                    switch (trimmed) {
                                        case "MS41.0":
                                            kind = StatusLive$Kind.MS41;
                                            break;
                                        case "MS41.1":
                                            kind = StatusLive$Kind.MS41;
                                            break;
                                        case "MSS54":
                                            kind = StatusLive$Kind.MSS54;
                                            break;
                                        default:
                                            kind = null;
                                            break;
                                    }
                                } else {
                                    kind = null;
                                }
                                if (kind == null) {
                                    // The refusal names the DME's display type, so the page can
                                    // say why only the ID was read.
                                    throw new LivePage$LiveRefused(TextHelper.concatStrings(
                                            TextHelper.appendTwoStrings("Live data isn't available for the ",
                                                    AppState.displayType(keyName), " yet."),
                                            " Only its ID was read."));
                                }
                                // A recognised status DME still needs live support from the
                                // activity; without it the beta message for the name is thrown
                                // instead.
                                if (!screen.activity.hasLiveSupport()) {
                                    throw new LivePage$LiveRefused(TextHelper.concatStrings(
                                            AppState.betaMessage(keyName, "Live data"), " Only its ID was read."));
                                }
                                break;
                            }
                            case UNKNOWN:
                                throw new LivePage$LiveRefused("VaneWorks doesn't know this DME, so live data wasn't started. Tap Connect on the Read tab first.");
                            case NO_ANSWER:
                                throw new IOException("No answer from the DME. Key ON, check the cable, then try again.");
                            default:
                                throw new d.a_2();
                        }
                    } else {
                        // With no payload, either on the MS45 path or after a failed lookup, kind
                        // stays null and status logging is skipped.
                        kind = null;
                    }
                    DmeInfo info;
                    // info comes from the payload's account and supplies the part number on the
                    // non-status path; it is null on the MS45 path.
                    if (payload != null) {
                        info = payload.account;
                    } else {
                        info = null;
                    }

                    // With a status kind, the logger's adapter is the protocol opened over the
                    // link, with sink case 2; otherwise it is the raw link. The logger's own
                    // messages go to sink case 3, and both sinks show the text on the screen.
                    LiveDataLogger logger = new LiveDataLogger(kind != null
                            ? DmeProtocol.open(kind, dmeLink, false, new SliderSpec(screen, 2)) : dmeLink,
                            new SliderSpec(screen, 3));
                    // identReply holds the payload's data, or null on the MS45 path.
                    logger.identReply = payload != null ? payload.data : null;
                    if (ident != null) {
                        logger.kwpMode = ident.mode;
                        // In that KWP mode the link is set to 115200 baud before the logger sends
                        // anything.
                        if (ident.mode == KwpMode.BMW_FAST) {
                            dmeLink.setMode(115200, false);
                        }
                    }
                    // The "wbInput" preference is an ordinal into WidebandInput, and 0 selects the
                    // first constant. A stored value outside the enum's range would throw
                    // ArrayIndexOutOfBoundsException.
                    WidebandInput wbInput = WidebandInput.values()[screen.activity.getPrefs().getInt("wbInput", 0)];
                    logger.widebandInput = wbInput;
                    // stoichAfr is filled from getFuelPressure. These values and the wideband
                    // input are read again after mode selection, so the loop uses whatever the
                    // screen holds at that point.
                    logger.widebandCal = screen.getWidebandCalibration();
                    logger.stoichAfr = screen.getFuelPressure();

                    // names for stock address logging: layout channels plus the "S_" stock and known channels
                    ArrayList layout = screen.loadLayout(Ds2Logger$Mode.STOCK);
                    // Layout channel ids go in without a prefix, while stock channels and known
                    // items get "S_". The filter below keeps only names that w.o.A accepts with
                    // "S_", and each of those is then passed through w.g_2.Q with "S_".
                    ArrayList bmwNames = new ArrayList<>(e.s.v0(layout));
                    int layoutSize = layout.size();
                    for (int i = 0; i < layoutSize; i++) {
                        bmwNames.add(((GaugeSlot) layout.get(i)).channelId);
                    }
                    Iterable stockChannels = LiveDataLogger.stockChannels;
                    ArrayList stockNames = new ArrayList<>(e.s.v0(stockChannels));
                    for (Object name : stockChannels) {
                        stockNames.add("S_" + (String) name);
                    }
                    ArrayList withStock = e.q_2.S0(bmwNames, stockNames);
                    Iterable knownItems = screen.knownItems;
                    ArrayList knownNames = new ArrayList<>(e.s.v0(knownItems));
                    for (Object name : knownItems) {
                        knownNames.add("S_" + (String) name);
                    }
                    ArrayList allNames = e.q_2.S0(withStock, knownNames);
                    ArrayList prefixed = new ArrayList<>();
                    int allSize = allNames.size();
                    for (int i = 0; i < allSize; i++) {
                        Object name = allNames.get(i);
                        if (w.o.A((String) name, "S_", false)) {
                            prefixed.add(name);
                        }
                    }
                    ArrayList stripped = new ArrayList<>(e.s.v0(prefixed));
                    int prefixedSize = prefixed.size();
                    for (int i = 0; i < prefixedSize; i++) {
                        stripped.add(w.g_2.Q((String) prefixed.get(i), "S_"));
                    }
                    // names is used only when stock address logging is chosen, on either of the
                    // two setupStockLogging branches.
                    List names = e.q_2.D0(stripped);

                    // Every path through pickMode either assigns mode and falls off the end or
                    // sets it just before break pickMode. Later code relies on mode and
                    // logger.mode holding the same value.
                    Ds2Logger$Mode mode;
                    pickMode: {
                        if (kind != null) {
                            Link statusLink = logger.adapter;
                            // Status logging needs the adapter to be a ReadOnlyGate or
                            // GuardedLink; anything else is rejected before any status request is
                            // sent.
                            if (!(statusLink instanceof ReadOnlyGate) && !(statusLink instanceof GuardedLink)) {
                                throw new IllegalArgumentException("status logging needs the DME's read guard");
                            }
                            // The fields that other sources use are cleared, so only statusLogger
                            // is set when this source runs.
                            logger.ram42Reader = null;
                            logger.ddliLogger = null;
                            logger.fastSpeed = false;
                            logger.logLabel = null;
                            logger.fastSpeedRefused = false;
                            logger.missingAddressMessage = null;
                            SliderSpec sink = (SliderSpec) logger.messageSink;
                            // The status connection reads through the same link, kind and sink.
                            // Its pos and state map are reset before the first blocks are read
                            // into that map.
                            FormulaParser connection = new FormulaParser(statusLink, kind, sink);
                            connection.pos = 0;
                            HashMap values = (HashMap) connection.state;
                            values.clear();
                            // For MSS54, two status blocks are read and decoded into the shared
                            // values map before start. MS41 starts with an empty map.
                            switch (kind) {
                                case MSS54:
                                    values.putAll(M3Telemetry.decodeVanosBlock(
                                            connection.readStatusBlock(18, M3Telemetry.vanosRequest)));
                                    values.putAll(M3Telemetry.decodeStatusFlags(
                                            connection.readStatusBlock(27, M3Telemetry.altStatusRequest)));
                                    break;
                                case MS41:
                                    break;
                                default:
                                    throw new d.a_2();
                            }
                            sink.b(kind.getLabel() + " live data: BMW's status blocks at 9600 baud");
                            connection.start();
                            logger.statusLogger = connection;
                            // Status sources use MS43X rows, not STOCK. That choice drives the
                            // recording-mode check and the default channel list below.
                            mode = Ds2Logger$Mode.MS43X;
                            logger.mode = mode;
                            logger.source = kind == StatusLive$Kind.MSS54 ? Ds2Logger$Source.MSS54_STATUS
                                    : Ds2Logger$Source.MS41_STATUS;
                        } else {
                            String partNumber;
                            if (info != null) {
                                partNumber = info.partNumber;
                            } else {
                                partNumber = null;
                            }
                            DmeFamily family;
                            // family is MS45 only on the identity path and null otherwise.
                            if (ident != null) {
                                family = DmeFamily.MS45;
                            } else {
                                family = null;
                            }
                            // The part number, or null without account info, is kept on the logger
                            // for the stock paths.
                            logger.dmeNumber = partNumber;
                            logger.ram42Reader = null;
                            logger.ddliLogger = null;
                            logger.statusLogger = null;
                            logger.source = Ds2Logger$Source.MS43_STOCK;
                            logger.logLabel = null;
                            logger.fastSpeedRefused = false;
                            // A non-MS45 DME whose part number Ms41Support knows is refused with
                            // an IOException that names its calibration.
                            if (family != DmeFamily.MS45) {
                                if (Ms41Support.isKnownId(partNumber)) {
                                    throw new IOException(TextHelper.appendTwoStrings("Live data isn't available for the ",
                                            Ms41Support.nameForCalId(partNumber), " yet"));
                                }
                            }
                            if (family == DmeFamily.MS45) {
                                // MS45 path: a dedicated logger on the same adapter, KWP mode and
                                // sink gets the stoich value and is started before it is stored as
                                // ddliLogger.
                                Ms45LiveLogger ms45LiveLogger = new Ms45LiveLogger(logger.adapter, logger.kwpMode,
                                        logger.messageSink);
                                ms45LiveLogger.stoichRatio = logger.stoichAfr;
                                ms45LiveLogger.startLogging();
                                logger.ddliLogger = ms45LiveLogger;
                                mode = Ds2Logger$Mode.MS43X;
                                logger.mode = mode;
                                logger.source = Ds2Logger$Source.MS45_DDLI;
                            } else {
                                // tryStock depends on the family and on the part number checked
                                // against Owner.ecuIds. It allows the 73-byte block match below
                                // and decides between the MS42 probe and plain stock logging
                                // afterwards.
                                boolean tryStock = family == DmeFamily.MS42
                                        || (family == null && !e.q_2.B0(Owner.ecuIds, partNumber));
                                // look for a patched logging block at 125k baud, up to three tries
                                try {
                                    // The probe sets 125000 baud and sends up to three requests
                                    // with an 800 ms timeout, pausing 150 ms between tries but not
                                    // after the third. A reply with status 160 and at least 77
                                    // bytes selects MS43X_BLOCK; with tryStock, status 160 and
                                    // exactly 73 bytes selects MS42X_BLOCK. For example, if try 1
                                    // times out and try 2 returns 80 bytes with status 160, the
                                    // message reads "80-byte frames at 125k baud, try 2".
                                    logger.setBaud(125000);
                                    String reason = "no reply";
                                    for (int attempt = 1; attempt < 4; attempt++) {
                                        try {
                                            byte[] block = logger.adapter.writeBlock(800L, ColumnRules.buildRequest());
                                            if (LiveDataLogger.statusByte(block) == 160 && block.length >= 77) {
                                                logger.mode = Ds2Logger$Mode.MS43X;
                                                logger.source = Ds2Logger$Source.MS43X_BLOCK;
                                                logger.messageSink.b("MS43X logging block found (" + block.length
                                                        + "-byte frames at 125k baud"
                                                        + (attempt > 1 ? ", try " + attempt : "") + ")");
                                                mode = logger.mode;
                                                break pickMode;
                                            }
                                            if (tryStock && (LiveDataLogger.statusByte(block) == 160
                                                    && block.length == 73)) {
                                                logger.mode = Ds2Logger$Mode.MS43X;
                                                logger.source = Ds2Logger$Source.MS42X_BLOCK;
                                                logger.messageSink.b("MS42 logging patch found (73-byte frames at 125k baud)");
                                                mode = logger.mode;
                                                break pickMode;
                                            }
                                            // reason keeps the last status in two-digit hex, or
                                            // the last error text, for the fallback message if no
                                            // try succeeds.
                                            reason = String.format("status %02X", LiveDataLogger.statusByte(block));
                                            if (LiveDataLogger.statusByte(block) != 160
                                                    && LiveDataLogger.statusByte(block) != -1) {
                                                // This break leaves only the retry loop, not
                                                // pickMode. A status other than 160 or -1 therefore
                                                // stops retrying at once and falls through to the
                                                // fallback message.
                                                break;
                                            }
                                        } catch (Exception e) {
                                            // Only IOExceptions count as a failed try and are
                                            // retried; any other exception escapes the probe and
                                            // ends case 0.
                                            if (!(e instanceof IOException)) {
                                                throw e;
                                            }
                                            reason = e.getMessage();
                                            if (reason == null) {
                                                reason = "no reply";
                                            }
                                        }
                                        if (attempt < 3) {
                                            // The pause comes only after tries 1 and 2, so three
                                            // failures cost at most two 150 ms waits.
                                            Thread.sleep(150L);
                                        }
                                    }
                                    logger.messageSink.b("No MS43X logging block (" + reason
                                            + "), using stock address logging");
                                } catch (IOException e) {
                                    // This catch takes an IOException from setBaud itself and
                                    // takes the same stock fallback.
                                    logger.messageSink.b("No MS43X logging block (" + e.getMessage()
                                            + "), using stock address logging");
                                }
                                // If the logger is still marked fast, it is set back to 9600 baud.
                                // An IOException there is ignored, so the later reads run at
                                // whatever speed the link is left in.
                                if (logger.fastSpeed) {
                                    try {
                                        logger.setBaud(9600);
                                    } catch (IOException ignored) {
                                    }
                                }
                                if (tryStock) {
                                    if (family != DmeFamily.MS42) {
                                        // Unless the part number is matched against
                                        // DmeDetector.ms42PartNumbers, the DME is probed. Twelve
                                        // bytes at 64 past the ms42Layout base address are read
                                        // and tested as a tune file name.
                                        if (!e.q_2.B0(DmeDetector.ms42PartNumbers, partNumber)) {
                                            boolean looksLikeMs42;
                                            try {
                                                FlashProfile profile = FlashProfile.ms42Layout;
                                                byte[] identBytes = new DmeReader(logger.adapter, profile, null, 4)
                                                        .readBlock(profile.baseAddress + 64, 12, 1, 800L);
                                                String identText;
                                                if (identBytes != null) {
                                                    // The bytes are decoded with the charset w.a_2.e; a
                                                    // null read gives null text to isTuneFileName.
                                                    identText = new String(identBytes, w.a_2.e);
                                                } else {
                                                    identText = null;
                                                }
                                                looksLikeMs42 = DmeDetector.isTuneFileName(identText);
                                            } catch (Exception e) {
                                                // Any exception during the probe counts as "not
                                                // MS42", so the stock fallback is taken rather than
                                                // failing the connection.
                                                looksLikeMs42 = false;
                                            }
                                            if (!looksLikeMs42) {
                                                // The DME didn't look like an MS42, so stock address
                                                // logging with the prepared names is used.
                                                logger.mode = Ds2Logger$Mode.STOCK;
                                                logger.setupStockLogging(names);
                                                mode = logger.mode;
                                                break pickMode;
                                            }
                                        }
                                    }
                                    // MS42 RAM path: a 2-byte test read at 64034 must return data,
                                    // or an IOException explains that RAM reads are refused. After
                                    // that, every ReadRequest in every list of
                                    // AddressTables.secondaryBlocks is loaded before the loader is
                                    // stored on the logger.
                                    DmeReader reader = new DmeReader(logger.adapter, FlashProfile.ms42Layout, null, 4);
                                    RangeFinder ranges = new RangeFinder(0, reader);
                                    RegionLoader ramReader = new RegionLoader(ranges);
                                    if (reader.readBlock(64034, 2, 2, 800L) == null) {
                                        throw new IOException("This MS42 won't hand out live data over the stock connection (RAM reads refused). Live data on a stock MS42 isn't proven yet.");
                                    }
                                    Iterator blocks = AddressTables.secondaryBlocks.iterator();
                                    while (blocks.hasNext()) {
                                        for (ReadRequest request : (List<ReadRequest>) blocks.next()) {
                                            ramReader.loadRegion(request);
                                        }
                                    }
                                    logger.ram42Reader = ramReader;
                                    logger.mode = Ds2Logger$Mode.MS43X;
                                    logger.source = Ds2Logger$Source.MS42_RAM;
                                    logger.messageSink.b("MS42 stock logging: RAM reads at 9600 baud (0110C6 addresses)");
                                    // When the logger has recorded a refused fast-speed switch,
                                    // the message is logged and logLabel is set. That label is
                                    // toasted after mode selection, only for the MS42 sources.
                                    if (logger.fastSpeedRefused) {
                                        logger.messageSink.b("MS42 refused fast speed (engine running?): logging at normal speed");
                                        logger.logLabel = "This MS42 won't switch to fast logging with the engine running. For fast logging (needs the logging patch), connect before starting the engine.";
                                    }
                                    mode = logger.mode;
                                } else {
                                    // Neither a logging block nor an MS42 candidate was found, so
                                    // stock address logging is used.
                                    logger.mode = Ds2Logger$Mode.STOCK;
                                    logger.setupStockLogging(names);
                                    mode = logger.mode;
                                }
                            }
                        }
                    }

                    // a running log can't switch between stock and MS43X rows
                    if (screen.recording && screen.logMode != mode) {
                        // A recording already running in the other row mode is rejected only when
                        // the session's retries count is above zero. The link is put back to
                        // normal speed first. For example, mode STOCK with logMode MS43X and
                        // retries 1 gives "DME answered in stock mode, this log is MS43X". With
                        // zero retries or no session, the mismatch passes.
                        DmeSession2 dmeSession = screen.session;
                        if ((dmeSession != null ? dmeSession.retries : 0) > 0) {
                            try {
                                logger.restoreNormalSpeed();
                            } catch (Exception ignored) {
                            }
                            Ds2Logger$Mode stock = Ds2Logger$Mode.STOCK;
                            throw new IOException(TextHelper.joinIntsAndStrings("DME answered in ",
                                    mode == stock ? "stock" : "MS43X", " mode, this log is ",
                                    screen.logMode == stock ? "stock" : "MS43X"));
                        }
                    }
                    // The chosen mode is saved by enum name under "lastMode".
                    screen.activity.getPrefs().edit().putString("lastMode", mode.name()).apply();
                    if (mode == Ds2Logger$Mode.STOCK) {
                        // The missing-address message is shown only when stock address logging is
                        // in use.
                        String missing = logger.missingAddressMessage;
                        if (missing != null) {
                            screen.activity.runOnUiThread(new ToastRunnable(screen, missing, 0));
                        }
                    }
                    Ds2Logger$Source source = logger.source;
                    // logLabel is toasted only for the two MS42 sources, the only ones that can
                    // set it on this path.
                    if (source == Ds2Logger$Source.MS42X_BLOCK || source == Ds2Logger$Source.MS42_RAM) {
                        String label = logger.logLabel;
                        if (label != null) {
                            screen.activity.runOnUiThread(new ToastRunnable(screen, label, 1));
                        }
                    }

                    Iterable channels;
                    // Each source has its own channel definitions. The MSS54 and MS41 status
                    // sources also take the ColumnRules channels whose ids appear in their own
                    // name sets. Any other source uses ColumnRules.channels for MS43X rows or
                    // TuneUtil.buildSensorList for stock rows.
                    switch (logger.source) {
                        case MS42X_BLOCK:
                            channels = (List) WidebandChannels.blockChannels.a();
                            break;
                        case MS42_RAM:
                            channels = (List) WidebandChannels.ramChannels.a();
                            break;
                        case MS45_DDLI: {
                            Ms45LiveLogger ddli = logger.ddliLogger;
                            // The MS45 list is passed together with FrameUtils.secondaryFilter
                            // only when the DDLI logger holds an ms45Block.
                            if ((ddli != null ? ddli.ms45Block : null) != null) {
                                channels = e.q_2.S0((List) ParamDefinitions.LOOKUP_ALT.a(),
                                        (List) FrameUtils.secondaryFilter.a());
                                break;
                            }
                            channels = (List) ParamDefinitions.LOOKUP_ALT.a();
                            break;
                        }
                        case MSS54_STATUS: {
                            ArrayList shared = new ArrayList<>();
                            for (Object item : ColumnRules.channels) {
                                Channel channel = (Channel) item;
                                if (M3Telemetry.statusFlagNames.contains(channel.channelId)) {
                                    shared.add(item);
                                }
                            }
                            channels = e.q_2.S0(M3Telemetry.sensorDefinitions, shared);
                            break;
                        }
                        case MS41_STATUS: {
                            ArrayList shared = new ArrayList<>();
                            for (Object item : ColumnRules.channels) {
                                Channel channel = (Channel) item;
                                if (LogChannels.channelNames.contains(channel.channelId)) {
                                    shared.add(item);
                                }
                            }
                            channels = e.q_2.S0(LogChannels.channels, shared);
                            break;
                        }
                        default:
                            channels = logger.mode == Ds2Logger$Mode.MS43X ? ColumnRules.channels
                                    : TuneUtil.buildSensorList();
                            break;
                    }
                    // The visible list drops the "GEAR" channel and every flag channel whose id is
                    // not in shownFlags. Non-flag channels are always kept.
                    ArrayList visible = new ArrayList<>();
                    for (Object item : channels) {
                        Channel channel = (Channel) item;
                        if (!"GEAR".equals(channel.channelId)
                                && (!channel.isFlag || screen.shownFlags.contains(channel.channelId))) {
                            visible.add(item);
                        }
                    }
                    // Kept, so a recording started while this loop runs opens its file the same way.
                    screen.recordingOpener = new UiTask(screen, mode, visible);
                    // The opener is stored on the screen before it is posted to the UI thread.
                    screen.activity.runOnUiThread(screen.recordingOpener);
                    // The page-mode task is posted only when the chosen mode differs from the
                    // screen's current mode.
                    if (mode != screen.currentMode) {
                        screen.activity.runOnUiThread(new PageTask(screen, mode, 3));
                    }
                    // Binder 2 is posted before the logger is published and binder 3 after. Only
                    // the second runs after connectedLogger and logSource are set.
                    screen.activity.runOnUiThread(new ControlBinder(screen, 2));
                    // These are read again after the probes, so the loop starts with the screen's
                    // current calibration and stoich values. The wideband input is refreshed only
                    // for MS43X rows.
                    logger.widebandCal = screen.getWidebandCalibration();
                    logger.stoichAfr = screen.getFuelPressure();
                    if (mode == Ds2Logger$Mode.MS43X) {
                        logger.widebandInput = WidebandInput.values()[screen.activity.getPrefs().getInt("wbInput", 0)];
                    }
                    screen.connectedLogger = logger;
                    screen.logSource = logger.source;
                    screen.activity.runOnUiThread(new ControlBinder(screen, 3));

                    // rateStart opens the first one-second window for the sample-rate figure.
                    long rateStart = System.currentTimeMillis();
                    // failure holds the first error, so that cleanup runs before it is rethrown.
                    Throwable failure = null;
                    try {
                        // The 40-slot window and the three counters are shared with
                        // MainScreen.recordSample, which is called once per read with true on a
                        // drop and false on success.
                        boolean[] dropWindow = new boolean[40];
                        q.m_2 dropCount = new q.m_2();
                        q.m_2 windowIndex = new q.m_2();
                        q.m_2 dropPercent = new q.m_2();
                        long lastRefresh = 0L;
                        // resyncs counts resyncs since the last reset at a multiple of 40 gauges;
                        // samples counts reads in the current rate window.
                        int resyncs = 0;
                        int samples = 0;
                        // Each pass of the outer loop handles one good sample, and the inner loop
                        // repeats failed reads. screen.live is checked before every read, and
                        // false ends the whole loop normally.
                        live:
                        while (true) {
                            // failures starts at 0 for each new sample, so only consecutive
                            // failures for one sample add up.
                            int failures = 0;
                            while (true) {
                                if (!screen.live) {
                                    break live;
                                }
                                Map sample;
                                try {
                                    Map raw = logger.readLiveData();
                                    // The ScanState is cached on the screen and rebuilt when the
                                    // active config changes. With no config, scan is null.
                                    VehicleSetup config = screen.activeConfig;
                                    ScanState scan;
                                    if (config == null) {
                                        scan = null;
                                    } else {
                                        scan = screen.channelMap;
                                        if (scan != null && scan.source != config) {
                                            scan = null;
                                        }
                                        if (scan == null) {
                                            scan = new ScanState(config);
                                            screen.channelMap = scan;
                                        }
                                    }
                                    sample = GearboxProfiles.applyGearEstimate(raw, scan, System.currentTimeMillis());
                                } catch (IOException error) {
                                    // Each failed read counts as dropped. The first two in a row
                                    // only show a message. From the third on, a resync is tried
                                    // until three have been done since the last reset; after that
                                    // the error ends the loop. A failed resync leaves failures at
                                    // 3 or more, so the next failure tries another resync.
                                    screen.droppedSamples++;
                                    MainScreen.recordSample(dropCount, dropWindow, windowIndex, dropPercent, screen, true);
                                    failures++;
                                    if (failures >= 3) {
                                        if (resyncs >= 3) {
                                            throw error;
                                        }
                                        resyncs++;
                                        screen.droppedToasts++;
                                        screen.setStatusMessage(false, "Line glitch \u00b7 re-syncing with the DME\u2026");
                                        if (logger.resync()) {
                                            // A successful resync clears the status line and
                                            // resets failures, so the next error starts a fresh
                                            // count of three.
                                            screen.setStatusMessage(false, null);
                                            failures = 0;
                                        }
                                    } else {
                                        screen.activity.showMessage("Skipped a bad sample: " + error.getMessage());
                                    }
                                    continue;
                                }
                                MainScreen.recordSample(dropCount, dropWindow, windowIndex, dropPercent, screen, false);
                                // count is the gauge count before this sample. Resyncs are
                                // forgiven when it is a multiple of 40, for example at 40, 80 or
                                // 120.
                                int count = screen.gaugeCount;
                                if (count % 40 == 0) {
                                    resyncs = 0;
                                }
                                // Once more than 50 samples are in, a pending clear is dropped
                                // along with any error status. After that, an error status is
                                // cleared on every good sample.
                                if (screen.pendingClear > 0 && count > 50) {
                                    screen.pendingClear = 0;
                                    if (screen.statusIsError) {
                                        screen.setStatusMessage(false, null);
                                    }
                                }
                                if (screen.statusIsError && screen.pendingClear <= 0) {
                                    screen.setStatusMessage(false, null);
                                }
                                // liveValues is set before gaugeCount is incremented, so the UI
                                // sees the new sample together with the older count.
                                screen.liveValues = sample;
                                screen.gaugeCount++;
                                samples++;
                                try {
                                    // Exceptions from the screen's handler are swallowed, so a
                                    // gauge problem doesn't stop logging.
                                    screen.handleLiveValues(sample);
                                } catch (Exception ignored) {
                                }
                                // The sample is published as LIVE with the current row mode; the
                                // flag is true whenever no status kind is in use.
                                FrameRecorder.publish(sample, LiveFeed$Source.LIVE, logger.mode, kind == null, 8);
                                // The session is read once. A write error is reported only if that
                                // session is still current and recording, so an error after
                                // recording stopped is dropped.
                                DmeSession2 dmeSession = screen.session;
                                if (dmeSession != null) {
                                    try {
                                        DmeSession2.writeLogRow(dmeSession, sample);
                                    } catch (Exception e) {
                                        if (dmeSession == screen.session && screen.recording) {
                                            screen.onRecordingError(e);
                                        }
                                    }
                                }
                                LogWriter frameLog = screen.logSession;
                                // The raw reply is appended with a millisecond offset from a
                                // monotonic clock. On the first frame of a recording, isRecording
                                // is cleared and both start times are set, so that frame gets
                                // offset 0. For example, frames at 5000 and 5040 ms are stored at
                                // 0 and 40.
                                if (frameLog != null) {
                                    byte[] reply = logger.lastReply;
                                    if (reply != null) {
                                        try {
                                            long frameTime = System.nanoTime() / 1000000;
                                            if (screen.isRecording) {
                                                screen.isRecording = false;
                                                screen.recordStartMillis = System.currentTimeMillis();
                                                screen.lastSampleTime = frameTime;
                                                frameLog.startTime = screen.recordStartMillis;
                                            }
                                            frameLog.append(frameTime - screen.lastSampleTime, reply);
                                        } catch (Exception e) {
                                            screen.onRecordingError(e);
                                        }
                                    }
                                }
                                long now = System.currentTimeMillis();
                                // The rate is samples per elapsed second over a window of at least
                                // 1000 ms. For example, 23 samples in 1150 ms gives 20.0.
                                long elapsed = now - rateStart;
                                if (elapsed >= 1000L) {
                                    screen.sampleRate = samples * 1000.0 / elapsed;
                                    rateStart = now;
                                    samples = 0;
                                }
                                // refresh the gauges at most every 33 ms
                                if (now - lastRefresh >= 33L && screen.busy.compareAndSet(false, true)) {
                                    // The compare-and-set lets a refresh be posted only while busy
                                    // is false. Every 10th gauge count asks for a full refresh.
                                    boolean full = screen.gaugeCount % 10 == 0;
                                    screen.activity.runOnUiThread(new GaugeRefresh(screen, full, 0));
                                    lastRefresh = now;
                                }
                                // This break leaves only the inner loop; the outer loop goes on
                                // with the next sample.
                                break;
                            }
                        }
                    } catch (Throwable t) {
                        // Any throwable from the loop, including an error after too many resyncs,
                        // is held here so the cleanup below still runs.
                        failure = t;
                    }
                    // connectedLogger is cleared only while it still refers to this logger, so a
                    // logger installed later is left in place.
                    if (screen.connectedLogger == logger) {
                        screen.connectedLogger = null;
                    }
                    try {
                        // Normal speed is restored even after a failure. Its own error is kept
                        // only when the loop ended cleanly.
                        logger.restoreNormalSpeed();
                    } catch (Exception restoreError) {
                        if (failure == null) {
                            failure = restoreError;
                        }
                    }
                    // Without playback, the feed source is set to NONE and each listener receives
                    // empty. RuntimeExceptions are ignored, so one listener can't keep the rest
                    // from being told.
                    if (screen.playback == null) {
                        FrameRecorder.source = LiveFeed$Source.NONE;
                        Iterator listeners = FrameRecorder.listeners.iterator();
                        while (listeners.hasNext()) {
                            p.l_2 listener = (p.l_2) listeners.next();
                            try {
                                listener.b(empty);
                            } catch (RuntimeException ignored) {
                            }
                        }
                    }
                    if (failure != null) {
                        // The held failure leaves through the outer catch and sneakyThrow. Binder
                        // 4 is posted only after a clean stop.
                        throw failure;
                    }
                    screen.activity.runOnUiThread(new ControlBinder(screen, 4));
                    return kotlin.Unit.INSTANCE;
                }
                case 1: {
                    MainScreen screen = this.session;
                    File file = (File) link;
                    // Case 1 hands the file to the screen to load as a log.
                    screen.loadLogFile(file);
                    return kotlin.Unit.INSTANCE;
                }
                case 2: {
                    MainScreen screen = this.session;
                    String message = (String) link;
                    // Cases 2, 3 and 4 each show the string through the activity. Case 0 uses
                    // instances 2 and 3 as message sinks.
                    screen.activity.showMessage(message);
                    return kotlin.Unit.INSTANCE;
                }
                case 3: {
                    MainScreen screen = this.session;
                    String message = (String) link;
                    screen.activity.showMessage(message);
                    return kotlin.Unit.INSTANCE;
                }
                case 4: {
                    MainScreen screen = this.session;
                    String message = (String) link;
                    screen.activity.showMessage(message);
                    return kotlin.Unit.INSTANCE;
                }
                case 5: {
                    MainScreen screen = this.session;
                    String id = (String) link;
                    // Cases 5 and 6 answer true when the screen returns a non-null graph panel for
                    // the id.
                    return screen.createGraphPanel(id) != null;
                }
                case 6: {
                    MainScreen screen = this.session;
                    String id = (String) link;
                    return screen.createGraphPanel(id) != null;
                }
                case 7: {
                    MainScreen screen = this.session;
                    // The index of the last gauge. This is -1 when there are none.
                    return screen.channels.size() - 1;
                }
                case 8: {
                    MainScreen screen = this.session;
                    Exception error = (Exception) link;
                    // Case 8 posts a stop task carrying the error to the UI thread.
                    screen.activity.runOnUiThread(new LiveStopTask(screen, error, 0));
                    return kotlin.Unit.INSTANCE;
                }
                case 9: {
                    MainScreen screen = this.session;
                    List list = (List) link;
                    // Case 9 shows the given list through the activity.
                    screen.activity.showList(list);
                    return kotlin.Unit.INSTANCE;
                }
                default: {
                    MainScreen screen = this.session;
                    File file = (File) link;
                    // The default case shows a one-item list holding the file.
                    screen.activity.showList(TuneUtil.singleList(file));
                    return kotlin.Unit.INSTANCE;
                }
            }
        } catch (Throwable undeclared) {
            // Every throwable, checked or not, is rethrown with its type unchanged, so callers see
            // the original IOException or refusal.
            throw sneakyThrow(undeclared);
        }
    }

    // lets checked exceptions pass through b(), which declares none
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so at run time the throwable is thrown as it is.
        // The RuntimeException return type only lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
