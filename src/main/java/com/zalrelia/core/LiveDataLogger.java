/*
 * Reads one round of live engine data from a DME over the adapter link and returns it as a map
 * from channel name to Double. `readLiveData` picks its protocol from `source` first, then from
 * `mode`. The choices are a status-logger helper, an MS45 helper, a fixed block frame decoded by
 * byte offset, RAM blocks read through a `RegionLoader`, or a stock address list whose answers are
 * decoded by per-sensor formulas. `setupStockLogging` must send that address list before stock
 * reads, because the reply bytes follow the list's order. `resync` recovers after a line glitch by
 * dropping to 9600 baud and checking the IDENT answer through `checkIdent`, then rebuilding per
 * source. `setBaud` and `restoreNormalSpeed` move the DME and the adapter between 9600 and 125000
 * baud.
 */
package com.zalrelia.core;

import app.tasks.FlashHelpers;
import app.tasks.FormulaParser;
import app.tasks.FunctionDispatcher;
import app.tasks.TextHelper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Raw adapter-level live-data reading: ask the DME, get numbers back.
 */
public final class LiveDataLogger {
    /**
     * Every request frame in the block, RAM-probe and stock paths goes out through this link with
     * a timeout in milliseconds.
     */
    public final Link adapter;

    /**
     * Receives every progress, warning and error line as a plain string through `invoke`.
     */
    public final p.l_2 messageSink;

    /**
     * Only checked when `source` matched none of the status, MS45, MS42X block or MS42 RAM
     * sources. MS43X then selects the block frame and the 125k re-sync, and any other value
     * selects the stock address list.
     */
    public Ds2Logger$Mode mode;

    /** DME hardware number; picks the stock address set. */
    public String dmeNumber;
    /**
     * Set by a successful `setBaud` (true for 125000, false otherwise) and cleared by the MS43X
     * re-sync; `restoreNormalSpeed` drops to 9600 only while it is true.
     */
    public boolean fastSpeed;
    /**
     * Holds the frame slice only after an MS43X block read; the status, MS45 and MS42X paths set
     * it to null so it never keeps bytes from a different source.
     */
    public volatile byte[] lastReply;

    /** Where the wideband voltage comes from; DTML by default. */
    public volatile WidebandInput widebandInput;

    /** Wideband linearisation curve; the first preset by default. */
    public volatile WidebandCalibration widebandCal;
    /**
     * Divides the wideband AFR to give LAMBDA in the stock path. It is also copied into the MS45
     * logger before each read and passed to the block and RAM decoders. For example, an AFR of
     * 14.7 with the default 14.7 gives LAMBDA 1.0.
     */
    public volatile double stoichAfr;
    /**
     * Chooses the branch of `readLiveData` and `resync`; it is tested before `mode`.
     */
    public Ds2Logger$Source source;
    public KwpMode kwpMode;
    /**
     * Key looked up in each `Sensor.addresses` map. `setupStockLogging` sets it, and the stock
     * decode reads it to size each channel.
     */
    public String activeAddressSet;
    /**
     * Must be set before an MS42_RAM read. Its `count` field advances once per read and picks the
     * rotating secondary block group.
     */
    public RegionLoader ram42Reader;
    /**
     * Must be set before an MS45_DDLI read; `restoreNormalSpeed` also uses its link and session.
     */
    public Ms45LiveLogger ddliLogger;
    /**
     * Sensors in the order their values appear in the stock reply, so it must match the address
     * list last sent by `setupStockLogging`.
     */
    public List channels;
    /**
     * Set only when the DME answers a 125000 baud request with a status other than 160.
     */
    public boolean fastSpeedRefused;
    /**
     * Needed for the MSS54 and MS41 status sources. While it is non-null, `restoreNormalSpeed`
     * never drops the baud rate itself.
     */
    public FormulaParser statusLogger;
    /**
     * Maps a sensor's formula text to its parsed formula, filled on first use so each expression
     * is parsed once per logger.
     */
    public final HashMap converterCache;

    /**
     * IDENT answer from the session's start; re-sync treats a different answer as another DME and re-sends nothing.
     */
    public volatile byte[] identReply;

    /** Why some live-data channels can't be logged on this DME, or null when every wanted channel resolved. Null before the
     * first stock setup call. */
    public String missingAddressMessage;

    public String logLabel;

    /**
     * Only the adapter and sink are supplied; the rest starts as stock logging with DTML wideband
     * input and the 7519308 address set.
     */
    public LiveDataLogger(Link adapterConnection, p.l_2 messageSink) {
        this.adapter = adapterConnection;
        this.messageSink = messageSink;
        mode = Ds2Logger$Mode.STOCK;
        source = Ds2Logger$Source.MS43_STOCK;
        kwpMode = KwpMode.KWP2000S;
        widebandInput = WidebandInput.DTML;
        // Assumes the preset list has at least one entry; an empty list makes construction throw.
        widebandCal = (WidebandCalibration) WidebandCalibration.presets.get(0);
        stoichAfr = 14.7;
        channels = e.z.a;
        activeAddressSet = "7519308";
        converterCache = new HashMap();
    }

    /**
     * Twenty-one sensor ids. E131 and E132 are also the ids whose `S_` values the stock path reads
     * as wideband voltage.
     */
    public static final List stockChannels = e.o.n0(new String[]{
            "P8", "P9", "P96", "P13", "P12", "P11", "P2", "P4", "P10", "P99", "E11", "E12",
            "P17", "E2", "E234", "E218", "E27", "E1229", "E1330", "E131", "E132"});

    /**
     * Each source branch returns as soon as it finishes, so only one protocol runs per call. Any
     * failure in that protocol, including an unset helper, surfaces as an `IOException`.
     */
    public final Map readLiveData() throws IOException {
        Ds2Logger$Source currentSource = source;
        if (currentSource == Ds2Logger$Source.MSS54_STATUS || currentSource == Ds2Logger$Source.MS41_STATUS) {
            lastReply = null;
            FormulaParser logger8 = this.statusLogger;
            if (logger8 == null) {
                throw new IOException("Status logging isn't set up");
            }
            // Status sources leave all decoding to the `FormulaParser`.
            return logger8.readStatusValues();
        }
        Ds2Logger$Source logSource1 = Ds2Logger$Source.MS45_DDLI;
        if (currentSource == logSource1) {
            Ms45LiveLogger logger10 = this.ddliLogger;
            if (logger10 == null) {
                throw new IOException("MS45 logging isn't set up");
            }
            // Copies the current stoich value in first, so the MS45 helper converts with the
            // latest setting.
            logger10.stoichRatio = this.stoichAfr;
            lastReply = null;
            return logger10.readLiveData();
        }
        Ds2Logger$Source logSource5 = Ds2Logger$Source.MS42X_BLOCK;
        // Reused below: the block path needs `total + 5` (69) bytes, and the RAM path uses it as
        // the map's initial capacity.
        int total = 64;
        if (currentSource == logSource5) {
            Link lnk = this.adapter;
            ColumnRules decoder3 = ColumnRules.INSTANCE;
            // Sends the same `ColumnRules` request as the MS43X path, with a 500 ms timeout.
            byte[] reply = lnk.writeBlock((long) 500, ColumnRules.buildRequest());
            // `statusByte` yields -1 for replies of two bytes or fewer, so short replies fail here
            // too. Anything other than 160 or a reply under 73 bytes becomes an `IOException`
            // carrying the reply text.
            if (statusByte(reply) != 160 || reply.length < 73) {
                String decodedReply = TextHelper.decodeBytes(" ", reply);
                StringBuilder sb = new StringBuilder();
                sb.append("Bad logging reply: ");
                sb.append(decodedReply);
                throw new IOException(sb.toString());
            }
            this.lastReply = null;
            byte[] copied = e.o.r0(3, 72, reply);
            // The three wideband settings are volatile, so they are read once into locals so that
            // one decode uses a single consistent set.
            WidebandInput wbInput2 = this.widebandInput;
            WidebandCalibration wbCal2 = this.widebandCal;
            double stoich2 = this.stoichAfr;
            // Too few bytes returns `e.a0.a` rather than decoding past the end.
            if (copied.length < total + 5) {
                return e.a0.a;
            }
            HashMap map2 = new HashMap(96);
            // Multi-byte channels go through `FlashHelpers.readUInt16` at a fixed offset, while
            // single-byte channels are masked with 0xFF to read as 0..255.
            map2.put("N", Double.valueOf((double) FlashHelpers.readUInt16(copied, 6)));
            map2.put("VS", Double.valueOf((double) (copied[8] & 0xFF)));
            // Scaled linearly; a raw 1000 gives 1000 × 0.001831055 ≈ 1.831.
            map2.put("PVS", Double.valueOf((double) FlashHelpers.readUInt16(copied, 9) * 0.001831055d));
            d.d_2 lowFilter11a = WidebandChannels.lowFilter;
            map2.put("MAFMMV", Double.valueOf((double) FlashHelpers.readUInt16(copied, 11) * 0.021194781d));
            map2.put("TPS", Double.valueOf((double) FlashHelpers.readUInt16(copied, 13) * 0.0018310547d));
            map2.put("TIA", Double.valueOf(WidebandChannels.rawToCelsius(copied[15] & 0xFF)));
            map2.put("TCO", Double.valueOf(WidebandChannels.rawToCelsius(copied[16] & 0xFF)));
            // A raw 100 gives 100 × 0.796078431 − 48 ≈ 31.6; the range runs from −48 at 0 to about
            // 155 at 255.
            map2.put("TOIL", Double.valueOf(((double) (copied[17] & 0xFF) * 0.796078431d) - (double) 48));
            map2.put("TCOEX", Double.valueOf(WidebandChannels.rawToCelsius(copied[18] & 0xFF)));
            map2.put("MAF", Double.valueOf((double) FlashHelpers.readUInt16(copied, 19) * 0.25d));
            map2.put("MAFMES", Double.valueOf((double) FlashHelpers.readUInt16(copied, 21) * 0.021194781d));
            map2.put("MAFIGA", Double.valueOf((double) FlashHelpers.readUInt16(copied, 23) * 0.021194781d));
            // Knock channels sit at scattered offsets: cylinder 1 reads byte 25, cylinder 2 reads
            // byte 56, and so on. The ignition bytes for the same cylinders are contiguous at 26
            // to 31.
            int[] knkNdx5 = {25, 56, 54, 57, 60, 55};
            for (int i2 = 0; i2 < 6; i2++) {
                int ci = i2 + 1;
                // The ignition scale is inverted: raw 0 gives 72, raw 100 gives 34.5 and raw 192
                // gives 0. For knock, raw 128 gives 0.
                map2.put("IGA" + ci, Double.valueOf(((double) (copied[i2 + 26] & 0xFF) * -0.375d) + 72.0d));
                map2.put("IGAKNK" + ci, Double.valueOf(((double) (copied[knkNdx5[i2]] & 0xFF) * 0.375d) - (double) 48));
            }
            map2.put("MAP", Double.valueOf((double) FlashHelpers.readUInt16(copied, 32) * 0.0082921489d));
            map2.put("ACTIVEVE", Double.valueOf((double) FlashHelpers.readUInt16(copied, 34) * 0.00390625d));
            d.d_2 lowFilter12 = WidebandChannels.lowFilter;
            map2.put("MAFTI", Double.valueOf((double) FlashHelpers.readUInt16(copied, 36) * 0.021194781d));
            map2.put("TIBANK1", Double.valueOf((double) FlashHelpers.readUInt16(copied, 38) * 0.0053333333d));
            // Offset by 50, so a raw 32768 gives exactly 0 and the full word spans −50 to about
            // +50.
            map2.put("LAM1", Double.valueOf(((double) FlashHelpers.readUInt16(copied, 40) * 0.0015258789d) - (double) 50));
            map2.put("TIBANK2", Double.valueOf((double) FlashHelpers.readUInt16(copied, 42) * 0.0053333333d));
            map2.put("LAM2", Double.valueOf(((double) FlashHelpers.readUInt16(copied, 44) * 0.0015258789d) - (double) 50));
            map2.put("MAFIVVT", Double.valueOf((double) FlashHelpers.readUInt16(copied, 46) * 0.021194781d));
            map2.put("CAMAVIN", Double.valueOf(((double) (copied[48] & 0xFF) * 0.375d) + (double) 60));
            map2.put("CAMAVEX", Double.valueOf(((double) (copied[49] & 0xFF) * -0.375d) - (double) 60));
            map2.put("ISAPWMIS", Double.valueOf((double) FlashHelpers.readUInt16(copied, 50) * 0.0015258793d));
            map2.put("FANDC", Double.valueOf((double) (copied[58] & 0xFF) * 0.390625d));
            map2.put("VB", Double.valueOf((double) (copied[59] & 0xFF) * 0.10196078d));
            map2.put("AMP", Double.valueOf((double) FlashHelpers.readUInt16(copied, 61) * 0.0082921489d));
            // Divided rather than multiplied, so raw 255 gives 100.
            map2.put("RONADFAC", Double.valueOf((double) (copied[63] & 0xFF) / 2.55d));
            map2.put("TQITQR", Double.valueOf((double) FlashHelpers.readUInt16(copied, 64)));
            // Only the low 10 bits count; 1023 gives about 4.99.
            map2.put("LSDOWNINPUT1", Double.valueOf((double) (FlashHelpers.readUInt16(copied, 66) & 1023) * 0.00488d));
            // The low two bits of byte 0 form one 2-bit field. Values 1, 2 and 3 set exactly one
            // of these three keys to 1.0, and 0 leaves all three at 0.0.
            map2.put("ISSTATE", Double.valueOf((copied[0] & 3) == 1 ? 1.0d : 0.0d));
            map2.put("PLSTATE", Double.valueOf((copied[0] & 3) == 2 ? 1.0d : 0.0d));
            map2.put("FLSTATE", Double.valueOf((copied[0] & 3) == 3 ? 1.0d : 0.0d));
            // Each call passes a byte index and a single-bit mask with the key name. Bytes 0, 1,
            // 2, 3 and 5 are the ones consulted.
            TextHelper.putFlagIfMatch(copied, 0, 4, map2, "BTSSTATE");
            TextHelper.putFlagIfMatch(copied, 0, 8, map2, "BLSSTATE");
            TextHelper.putFlagIfMatch(copied, 0, 16, map2, "CSSTATE");
            TextHelper.putFlagIfMatch(copied, 0, 32, map2, "CRUSWISTATE");
            TextHelper.putFlagIfMatch(copied, 0, 128, map2, "ACCINSTATE");
            TextHelper.putFlagIfMatch(copied, 1, 4, map2, "DRISTATE");
            TextHelper.putFlagIfMatch(copied, 1, 8, map2, "STSTATE");
            TextHelper.putFlagIfMatch(copied, 1, 16, map2, "PUSTATE");
            TextHelper.putFlagIfMatch(copied, 1, 32, map2, "PUCSTATE");
            TextHelper.putFlagIfMatch(copied, 1, 64, map2, "LAMCTRL1");
            TextHelper.putFlagIfMatch(copied, 1, 128, map2, "LAMCTRL2");
            TextHelper.putFlagIfMatch(copied, 2, 1, map2, "EFPRLYSTATE");
            TextHelper.putFlagIfMatch(copied, 2, 8, map2, "EFSTATE");
            TextHelper.putFlagIfMatch(copied, 3, 1, map2, "TENGSTATE");
            TextHelper.putFlagIfMatch(copied, 3, 2, map2, "TQINTVASR");
            TextHelper.putFlagIfMatch(copied, 3, 4, map2, "VIMSTATE");
            TextHelper.putFlagIfMatch(copied, 3, 16, map2, "MILSTATE");
            TextHelper.putFlagIfMatch(copied, 3, 32, map2, "EMLSTATE");
            TextHelper.putFlagIfMatch(copied, 3, 128, map2, "CHSTATE");
            TextHelper.putFlagIfMatch(copied, 5, 32, map2, "VANOSPASSIVE");
            TextHelper.putFlagIfMatch(copied, 5, 64, map2, "VANOSREADY");
            TextHelper.putFlagIfMatch(copied, 5, 128, map2, "VANOSACTIVE");
            // Runs after every raw channel is in the map, using the settings captured before
            // decoding.
            WidebandChannels.deriveChannels(map2, wbInput2, wbCal2, stoich2);
            return map2;
        }
        Ds2Logger$Source logSource4 = Ds2Logger$Source.MS42_RAM;
        // Byte width used by the stock decode for any sensor whose address is below 28.
        int total2 = 2;
        if (currentSource == logSource4) {
            RegionLoader reader = this.ram42Reader;
            if (reader == null) {
                throw new IOException("MS42 logging isn't set up");
            }
            int okCount = 0;
            // Every primary block is attempted on each call. The read fails only when none of them
            // loads, so partial failures still yield partial data.
            for (ReadRequest req6 : (List<ReadRequest>) AddressTables.primaryBlocks) {
                if (reader.loadRegion(req6)) {
                    okCount++;
                }
            }
            if (okCount == 0) {
                throw new IOException("The DME stopped answering live-data reads");
            }
            List rotation3 = AddressTables.secondaryBlocks;
            // Only one secondary group is read per call, chosen by `count` modulo the group count.
            // With 3 groups and a count of 4, group 1 is read. Failures here are ignored, and an
            // empty group list would make the modulo throw `ArithmeticException`.
            for (ReadRequest req7 : (List<ReadRequest>) rotation3.get(reader.count % rotation3.size())) {
                reader.loadRegion(req7);
            }
            // Advanced after the reads so the next call moves on to the next secondary group.
            reader.count++;
            FunctionDispatcher dispatch = new FunctionDispatcher(3, reader);
            WidebandInput wbInput3 = this.widebandInput;
            WidebandCalibration wbCal3 = this.widebandCal;
            double stoich3 = this.stoichAfr;
            // The RAM path adds a key only when its read returned non-null, so unreadable
            // addresses leave the channel out rather than writing zero.
            HashMap map3 = new HashMap(total);
            Integer w3 = AddressTables.readWord16(dispatch, 64034);
            if (w3 != null) {
                map3.put("N", Double.valueOf((double) w3.intValue()));
            }
            // Single bytes come straight from `dispatch.invoke`, while 16-bit values go through
            // `AddressTables.readWord16`. Both take a RAM address.
            Integer vs3 = (Integer) dispatch.invoke(50242);
            if (vs3 != null) {
                map3.put("VS", Double.valueOf((double) vs3.intValue()));
            }
            Integer w16 = AddressTables.readWord16(dispatch, 57514);
            if (w16 != null) {
                map3.put("PVS", Double.valueOf((double) w16.intValue() * 0.001831055d));
            }
            Integer w23 = AddressTables.readWord16(dispatch, 64064);
            if (w23 != null) {
                int addr3 = w23.intValue();
                d.d_2 lowFilter13 = WidebandChannels.lowFilter;
                map3.put("MAFMMV", Double.valueOf((double) addr3 * 0.021194781d));
            }
            Integer w32 = AddressTables.readWord16(dispatch, 64182);
            if (w32 != null) {
                map3.put("TPS", Double.valueOf((double) w32.intValue() * 0.0018310547d));
            }
            Integer b13 = (Integer) dispatch.invoke(50213);
            if (b13 != null) {
                map3.put("TIA", Double.valueOf(WidebandChannels.rawToCelsius(b13.intValue())));
            }
            Integer b8 = (Integer) dispatch.invoke(50212);
            if (b8 != null) {
                map3.put("TCO", Double.valueOf(WidebandChannels.rawToCelsius(b8.intValue())));
            }
            Integer b23 = (Integer) dispatch.invoke(50214);
            if (b23 != null) {
                map3.put("TOIL", Double.valueOf(((double) b23.intValue() * 0.796078431d) - (double) 48));
            }
            Integer b60 = (Integer) dispatch.invoke(49958);
            if (b60 != null) {
                map3.put("TCOEX", Double.valueOf(WidebandChannels.rawToCelsius(b60.intValue())));
            }
            Integer w4 = AddressTables.readWord16(dispatch, 64074);
            if (w4 != null) {
                map3.put("MAF", Double.valueOf((double) w4.intValue() * 0.25d));
            }
            Integer w5 = AddressTables.readWord16(dispatch, 64038);
            if (w5 != null) {
                int addr5 = w5.intValue();
                d.d_2 lowFilter14 = WidebandChannels.lowFilter;
                map3.put("MAFMES", Double.valueOf((double) addr5 * 0.021194781d));
            }
            Integer w6 = AddressTables.readWord16(dispatch, 64040);
            if (w6 != null) {
                int addr6 = w6.intValue();
                d.d_2 lowFilter15 = WidebandChannels.lowFilter;
                map3.put("MAFIGA", Double.valueOf((double) addr6 * 0.021194781d));
            }
            Integer w7 = AddressTables.readWord16(dispatch, 64068);
            if (w7 != null) {
                int addr7 = w7.intValue();
                d.d_2 lowFilter16 = WidebandChannels.lowFilter;
                map3.put("MAFTI", Double.valueOf((double) addr7 * 0.021194781d));
            }
            Integer w11 = AddressTables.readWord16(dispatch, 64070);
            if (w11 != null) {
                int addr11 = w11.intValue();
                d.d_2 lowFilter17 = WidebandChannels.lowFilter;
                map3.put("MAFIVVT", Double.valueOf((double) addr11 * 0.021194781d));
            }
            // Per-cylinder ignition and knock addresses are listed in cylinder order but are not
            // ascending, so index i always pairs cylinder i+1's two addresses.
            int[] igaNdx3 = {58685, 58689, 58687, 58690, 58686, 58688};
            int[] knkNdx6 = {50276, 50280, 50278, 50281, 50277, 50279};
            for (int i3 = 0; i3 < 6; i3++) {
                int ci2 = i3 + 1;
                String iKey = "IGA" + ci2;
                Integer bIg = (Integer) dispatch.invoke(igaNdx3[i3]);
                if (bIg != null) {
                    // Uses the same scales as the block decode, so both sources report comparable
                    // values.
                    map3.put(iKey, Double.valueOf(((double) bIg.intValue() * -0.375d) + 72.0d));
                }
                String kKey = "IGAKNK" + ci2;
                Integer bKnk = (Integer) dispatch.invoke(knkNdx6[i3]);
                if (bKnk != null) {
                    map3.put(kKey, Double.valueOf(((double) bKnk.intValue() * 0.375d) - (double) 48));
                }
            }
            Integer w12 = AddressTables.readWord16(dispatch, 57444);
            if (w12 != null) {
                map3.put("MAP", Double.valueOf((double) w12.intValue() * 0.0082921489d));
            }
            Integer w13 = AddressTables.readWord16(dispatch, 64056);
            if (w13 != null) {
                map3.put("AMP", Double.valueOf((double) w13.intValue() * 0.0082921489d));
            }
            Integer w14 = AddressTables.readWord16(dispatch, 64078);
            if (w14 != null) {
                map3.put("ACTIVEVE", Double.valueOf((double) w14.intValue() * 0.00390625d));
            }
            Integer w15 = AddressTables.readWord16(dispatch, 58270);
            if (w15 != null) {
                map3.put("TIBANK1", Double.valueOf((double) w15.intValue() * 0.0053333333d));
            }
            Integer w24 = AddressTables.readWord16(dispatch, 58504);
            if (w24 != null) {
                map3.put("TIBANK2", Double.valueOf((double) w24.intValue() * 0.0053333333d));
            }
            Integer w25 = AddressTables.readWord16(dispatch, 58176);
            if (w25 != null) {
                map3.put("LAM1", Double.valueOf(((double) w25.intValue() * 0.0015258789d) - (double) 50));
            }
            Integer w33 = AddressTables.readWord16(dispatch, 58410);
            if (w33 != null) {
                map3.put("LAM2", Double.valueOf(((double) w33.intValue() * 0.0015258789d) - (double) 50));
            }
            Integer b105 = (Integer) dispatch.invoke(53392);
            if (b105 != null) {
                map3.put("CAMAVIN", Double.valueOf(((double) b105.intValue() * 0.375d) + (double) 60));
            }
            Integer b106 = (Integer) dispatch.invoke(53758);
            if (b106 != null) {
                map3.put("CAMAVEX", Double.valueOf(((double) b106.intValue() * -0.375d) - (double) 60));
            }
            Integer w34 = AddressTables.readWord16(dispatch, 57668);
            if (w34 != null) {
                map3.put("ISAPWMIS", Double.valueOf((double) w34.intValue() * 0.0015258789d));
            }
            Integer b14 = (Integer) dispatch.invoke(52798);
            if (b14 != null) {
                map3.put("FANDC", Double.valueOf((double) b14.intValue() * 0.390625d));
            }
            Integer b22 = (Integer) dispatch.invoke(50210);
            if (b22 != null) {
                map3.put("VB", Double.valueOf((double) b22.intValue() * 0.10196078d));
            }
            Integer b132 = (Integer) dispatch.invoke(64153);
            if (b132 != null) {
                map3.put("RONADFAC", Double.valueOf((double) b132.intValue() / 2.55d));
            }
            Integer w8 = AddressTables.readWord16(dispatch, 64278);
            if (w8 != null) {
                map3.put("TQITQR", Double.valueOf((double) w8.intValue()));
            }
            Integer w17 = AddressTables.readWord16(dispatch, 64670);
            if (w17 != null) {
                map3.put("LSDOWNINPUT1", Double.valueOf((double) (w17.intValue() & 1023) * 0.00488d));
            }
            Integer w18 = AddressTables.readWord16(dispatch, 64668);
            if (w18 != null) {
                // Appears only in this RAM path; the block decode has no second input.
                map3.put("LSDOWNINPUT2", Double.valueOf((double) (w18.intValue() & 1023) * 0.00488d));
            }
            WidebandChannels.deriveChannels(map3, wbInput3, wbCal3, stoich3);
            return map3;
        }
        if (this.mode != Ds2Logger$Mode.MS43X) {
            // The stock request reads back the list registered by `setupStockLogging`, with an 800
            // ms timeout.
            byte[] reply2 = this.adapter.writeBlock((long) 800, FlashHelpers.buildFrame(18, 11, 0));
            if (statusByte(reply2) == 160) {
                byte[] payload7 = e.o.r0(3, reply2.length - 1, reply2);
                HashMap results12 = new HashMap();
                int offset5 = 0;
                // Values are packed back-to-back in channel order, so an offset is carried from
                // one sensor to the next.
                for (Sensor param : (List<Sensor>) this.channels) {
                    Integer addr12 = (Integer) param.addresses.get(this.activeAddressSet);
                    // A sensor with no entry for the active set is treated as address 28 and so
                    // uses its own size. For example, address 5 takes 2 bytes, while address 58270
                    // with size 1 takes 1 byte.
                    int parameterSize = (addr12 != null ? addr12 : 28) < 28 ? total2 : param.size;
                    int end = offset5 + parameterSize;
                    // A short payload stops the walk, so later channels are missing from the
                    // result rather than misaligned.
                    if (end > payload7.length) {
                        break;
                    }
                    // One byte is read unsigned. Wider values read the first two bytes big-endian,
                    // so bytes 0x12 0x34 give 4660. A size above 2 still advances by the full
                    // size.
                    long raw = parameterSize == 1 ? payload7[offset5] & 255 : ((payload7[offset5] & 255) << 8) | (payload7[offset5 + 1] & 255);
                    HashMap map8 = this.converterCache;
                    String k = param.expr;
                    Object obj9 = map8.get(k);
                    // A formula that fails to parse is replaced by the "x" formula and cached, so
                    // a bad expression is not re-parsed each cycle.
                    if (obj9 == null) {
                        try {
                            obj9 = FlashHelpers.parseBitWiseFormula(param.expr);
                        } catch (Exception unused8) {
                            obj9 = FlashHelpers.parseBitWiseFormula("x");
                        }
                        map8.put(k, obj9);
                    }
                    double value6 = ((LinkHolder) obj9).link.apply(raw);
                    // Result keys are the sensor id prefixed with `S_`.
                    results12.put("S_".concat(param.id), Double.valueOf(value6));
                    offset5 = end;
                }
                WidebandInput wbSource9 = this.widebandInput;
                String voltKey5 = null;
                // Only DTML and FUEL_CAP name a voltage channel; any other input produces no AFR
                // or LAMBDA.
                switch (wbSource9) {
                    case DTML:
                        voltKey5 = "S_E131";
                        break;
                    case FUEL_CAP:
                        voltKey5 = "S_E132";
                        break;
                }
                if (voltKey5 != null) {
                    Number volt12 = (Double) results12.get(voltKey5);
                    // If the voltage channel was not logged or was cut off by a short payload, AFR
                    // and LAMBDA are left out.
                    if (volt12 != null) {
                        double voltage = volt12.doubleValue();
                        double afr13 = this.widebandCal.afrFromVoltage(voltage);
                        results12.put("AFR", Double.valueOf(afr13));
                        results12.put("LAMBDA", Double.valueOf(afr13 / this.stoichAfr));
                    }
                }
                return results12;
            }
            // A reply status other than 160 is reported with the whole reply in hex.
            String formatted15 = FlashHelpers.toHexString(reply2);
            StringBuilder sb10 = new StringBuilder();
            sb10.append("Bad logging reply: ");
            sb10.append(formatted15);
            throw new IOException(sb10.toString());
        }
        Link lnk2 = this.adapter;
        ColumnRules decoder = ColumnRules.INSTANCE;
        byte[] reply3 = lnk2.writeBlock((long) 500, ColumnRules.buildRequest());
        // The MS43X frame needs 77 bytes, four more than the MS42X check above.
        if (statusByte(reply3) != 160 || reply3.length < 77) {
            String decodedReply2 = TextHelper.decodeBytes(" ", reply3);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("Bad logging reply: ");
            sb2.append(decodedReply2);
            throw new IOException(sb2.toString());
        }
        byte[] copied4 = e.o.r0(3, 76, reply3);
        // Only this path keeps the raw slice in `lastReply`.
        this.lastReply = copied4;
        return ColumnRules.decodeFrame(copied4, this.widebandInput, this.widebandCal, this.stoichAfr);
    }

    /** Re-syncs with the DME after a line glitch; returns whether logging can go on. */
    public final boolean resync() throws Ds2Logger$DmeChanged, InterruptedException {
        // The outer handler reports a different-DME exception to the sink and rethrows it. Every
        // other failure ends as a false return.
        try {
            String logger4 = "Line glitch: re-syncing with the DME (" + mode.name() + ")";
            this.messageSink.invoke(logger4);
            try {
                Ds2Logger$Source currentSource = source;
                // MS45 re-sync is delegated completely; with no helper, logging cannot go on.
                if (currentSource == Ds2Logger$Source.MS45_DDLI) {
                    Ms45LiveLogger logger11 = this.ddliLogger;
                    return logger11 != null && logger11.resync();
                }
                Ds2Logger$Source logSource6 = Ds2Logger$Source.MSS54_STATUS;
                boolean succeeded5 = true;
                // Status sources skip straight to the IDENT check and a trial status read.
                if (currentSource != logSource6 && currentSource != Ds2Logger$Source.MS41_STATUS) {
                    Ds2Logger$Source logSource7 = Ds2Logger$Source.MS42_RAM;
                    if (currentSource == logSource7) {
                        Link adapter = this.adapter;
                        try {
                            // Drops the adapter to 9600 before IDENT. A failure here is ignored,
                            // and the IDENT exchange then shows whether the link works.
                            adapter.setBaud(9600);
                        } catch (IOException unused66) {
                        }
                        if (!checkIdent()) {
                            return false;
                        }
                        try {
                            if (false) {
                                // Keeps the catch below legal: readBlock may pass IOException undeclared.
                                throw (IOException) null;
                            }
                            // A fresh reader probes 2 bytes at 64034, the same word the RAM path
                            // decodes first, with an 800 ms timeout. A null answer counts as not
                            // back in sync.
                            DmeReader dmeReader2 = new DmeReader(adapter, FlashProfile.ms42Layout, null, 4);
                            Object obj5 = dmeReader2.readBlock(64034, 2, 2, 800L);
                            if (obj5 == null) {
                                succeeded5 = false;
                            }
                            this.messageSink.invoke(succeeded5 ? "Back in sync (stock MS42)" : "Re-sync: MS42 didn't answer");
                            return succeeded5;
                        } catch (IOException error21) {
                            this.messageSink.invoke("Re-sync failed: " + error21.getMessage());
                            return false;
                        }
                    }
                    Link adapter = this.adapter;
                    try {
                        Ds2Logger$Mode currentMode = this.mode;
                        Ds2Logger$Mode logMode34 = Ds2Logger$Mode.MS43X;
                        if (currentMode == logMode34) {
                            // The adapter is restored, `fastSpeed` is cleared and the code waits
                            // 120 ms before IDENT. It then asks for 125000 again, and a refusal
                            // becomes an `IOException` that is caught below as a failed re-sync.
                            FlashHelpers.restoreLinkBaud(adapter);
                            this.fastSpeed = false;
                            Thread.sleep((long) 120);
                            if (!checkIdent()) {
                                return false;
                            }
                            setBaud(125000);
                            ColumnRules decoder4 = ColumnRules.INSTANCE;
                            byte[] reply4 = adapter.writeBlock((long) 800, ColumnRules.buildRequest());
                            // Checks the length the matching block decode would need, so a reply
                            // accepted here is one `readLiveData` can decode.
                            int needed2 = source == Ds2Logger$Source.MS42X_BLOCK ? 73 : 77;
                            if (statusByte(reply4) != 160 || reply4.length < needed2) {
                                succeeded5 = false;
                            }
                            if (succeeded5) {
                                this.messageSink.invoke("Back in sync at 125k");
                            } else {
                                String formatted14 = String.format("Re-sync: DME answered %02X", Arrays.copyOf(new Object[]{Integer.valueOf(statusByte(reply4))}, 1));
                                this.messageSink.invoke(formatted14);
                            }
                            return succeeded5;
                        }
                    } catch (IOException error22) {
                        this.messageSink.invoke("Re-sync failed: " + error22.getMessage());
                        return false;
                    }
                    // The stock re-sync runs at 9600, then re-sends the address list built from
                    // the current channels' ids so the DME's list matches `channels` again.
                    try {
                        adapter.setBaud(9600);
                    } catch (IOException unused77) {
                    }
                    if (!checkIdent()) {
                        return false;
                    }
                    Iterable stockChannels2 = this.channels;
                    ArrayList<String> ids7 = new ArrayList<>(e.s.v0(stockChannels2));
                    Iterator iterator5 = stockChannels2.iterator();
                    while (iterator5.hasNext()) {
                        Sensor p7 = (Sensor) iterator5.next();
                        ids7.add(p7.id);
                    }
                    // This may pick a different address set if `dmeNumber` changed. An
                    // `IOException` from it lands in the catch below and returns false.
                    setupStockLogging(ids7);
                    this.messageSink.invoke("Back in sync (stock)");
                    return true;
                }
                if (!checkIdent()) {
                    return false;
                }
                FormulaParser logger9 = this.statusLogger;
                if (logger9 != null) {
                    try {
                        logger9.readStatusValues();
                    } catch (IOException error23) {
                        this.messageSink.invoke("Re-sync: " + error23.getMessage());
                        succeeded5 = false;
                    }
                    if (succeeded5) {
                        this.messageSink.invoke("Back in sync (" + this.source.getLabel() + ")");
                    }
                    return succeeded5;
                }
                // A status source with no status logger cannot continue.
                return false;
            } catch (Ds2Logger$DmeChanged changed) {
                // Rethrown so the `IOException` handler below does not absorb it and the outer
                // handler can report it.
                throw changed;
            } catch (IOException error24) {
                this.messageSink.invoke("Re-sync failed: " + error24.getMessage());
                return false;
            }
        } catch (Ds2Logger$DmeChanged error25) {
            // Falls back to a fixed message when the exception carries none.
            String msg17 = error25.getMessage();
            if (msg17 == null) {
                msg17 = "Re-sync: another DME";
            }
            this.messageSink.invoke(msg17);
            throw error25;
        }
    }

    /**
     * Re-sends the IDENT frame and compares the answer with the one captured at the session's start. Returns false when there
     * is nothing to compare with or no answer; throws when the answer changed (another DME).
     */
    public final boolean checkIdent() throws Ds2Logger$DmeChanged {
        // The IDENT reply from the session's start must already be stored; a null value means
        // re-sync never sends anything.
        byte[] expected = this.identReply;
        if (expected == null) {
            this.messageSink.invoke("Re-sync: no IDENT from the session's start to compare with, nothing re-sent");
            return false;
        }
        byte[] answer;
        try {
            // Uses a longer 1500 ms timeout than the data requests. A failed exchange is reported
            // and returns false rather than throwing.
            answer = this.adapter.writeBlock((long) 1500, FlashHelpers.buildIdentFrame());
        } catch (IOException error10) {
            this.messageSink.invoke("Re-sync: no IDENT answer (" + error10.getMessage() + "), nothing re-sent");
            return false;
        }
        // Compared byte-for-byte, so even a one-byte difference counts as another DME.
        if (!Arrays.equals(answer, expected)) {
            String formatted33 = FlashHelpers.toHexString(answer);
            String formatted212 = FlashHelpers.toHexString(expected);
            StringBuilder sb32 = new StringBuilder();
            sb32.append("Re-sync: IDENT answer changed (");
            sb32.append(formatted33);
            sb32.append(", was ");
            sb32.append(formatted212);
            sb32.append("): another DME, nothing re-sent");
            String msg36 = sb32.toString();
            throw new Ds2Logger$DmeChanged(msg36);
        }
        return true;
    }

    /**
     * Returns the third reply byte as 0..255, or -1 when the reply has two bytes or fewer. Because
     * -1 never equals 160, short replies always fail the callers' 160 checks.
     */
    public static int statusByte(byte[] reply) {
        if (reply.length > 2) {
            return reply[2] & 255;
        }
        return -1;
    }

    /** Asks the DME for the given baud rate, then switches the adapter to it. */
    public final void setBaud(int bps) throws IOException, InterruptedException {
        byte[] reply;
        boolean charm;
        Link lnk = this.adapter;
        // Fast speed needs an adapter whose `isOpen` check passes.
        if (bps == 125000 && !lnk.isOpen()) {
            throw new IOException("this adapter can't switch to fast speed");
        }
        if (bps == 125000) {
            charm = true;
        } else {
            charm = false;
        }
        // 125000 and every other rate each get a fixed request frame; the value of `bps` itself is
        // not encoded in either.
        byte[] frame = charm ? FlashHelpers.buildFrame(18, 145, 1, 232, 72, 0) : FlashHelpers.buildFrame(18, 145, 0, 37, 128, 0);
        try {
            // The request goes out at the current speed, and the adapter switches only after the
            // DME accepts. If sending fails on a fast request, the adapter baud is restored before
            // rethrowing.
            reply = lnk.writeBlock((long) 1500, frame);
        } catch (IOException err) {
            if (charm) {
                FlashHelpers.restoreLinkBaud(lnk);
            }
            throw err;
        }
        if (statusByte(reply) != 160) {
            if (charm) {
                // Only a refused fast request is remembered; a refused 9600 only throws.
                this.fastSpeedRefused = true;
            }
            throw new IOException("DME refused baud " + bps);
        }
        try {
            lnk.setBaud(bps);
            // `fastSpeed` is updated only after the adapter itself switched, so a failed switch
            // leaves it unchanged.
            this.fastSpeed = charm;
        } catch (IOException error27) {
            if (charm) {
                FlashHelpers.restoreLinkBaud(lnk);
            }
            throw error27;
        }
        // A 50 ms pause after every successful switch before the next frame is sent.
        Thread.sleep((long) 50);
    }

    public final void setupStockLogging(List requested) throws IOException {
        String original3;
        String dme3 = this.dmeNumber;
        // Unknown or null hardware numbers fall back to the 7519308 address set, with a message
        // naming the number or "?".
        if (dme3 == null || !Owner.ecuIds.contains(dme3)) {
            dme3 = null;
        }
        if (dme3 == null) {
            p.l_2 messageSink3 = this.messageSink;
            String nn6 = this.dmeNumber;
            messageSink3.invoke("DME hardware number " + (nn6 != null ? nn6 : "?") + " not in the stock tables, using 7519308 addresses");
            dme3 = "7519308";
        }
        String dme5 = dme3;
        this.activeAddressSet = dme5;
        WidebandInput wbSource3 = this.widebandInput;
        String voltKey3 = null;
        // The wideband voltage key chosen here joins the requested ids, so AFR can be derived even
        // when the caller did not ask for it.
        switch (wbSource3) {
            case DTML:
                voltKey3 = "S_E131";
                break;
            case FUEL_CAP:
                voltKey3 = "S_E132";
                break;
        }
        if (voltKey3 != null) {
            voltKey3 = w.g_2.Q(voltKey3, "S_");
        }
        List desired3 = e.q_2.D0(e.q_2.S0(requested, e.r_2.q0(voltKey3)));
        Iterable catalog4 = Owner.sensors;
        ArrayList<Sensor> original17 = new ArrayList<>();
        // Sensors wanted and addressed for this set become the channels, collected in
        // `Owner.sensors` order.
        for (Object element2 : catalog4) {
            Sensor p25 = (Sensor) element2;
            if (desired3.contains(p25.id) && p25.addresses.containsKey(dme5)) {
                original17.add(p25);
            }
        }
        this.channels = e.q_2.Y0(original17, 40);
        Iterable<Sensor> catalog5 = Owner.sensors;
        Iterable original26 = new ArrayList<>();
        // Wanted sensors lacking an address for this set are reported by title, not id, and are
        // left out of the channel list.
        for (Sensor p26 : catalog5) {
            if (desired3.contains(p26.id) && !p26.addresses.containsKey(dme5)) {
                ((ArrayList)original26).add(p26);
            }
        }
        ArrayList<String> ids8 = new ArrayList<>(e.s.v0(original26));
        Iterator iterator8 = original26.iterator();
        while (iterator8.hasNext()) {
            Sensor p29 = (Sensor) iterator8.next();
            ids8.add(p29.title);
        }
        ArrayList<String> missing18 = ids8;
        if (!missing18.isEmpty()) {
            Iterable iterable20 = missing18;
            String dme7 = dme5;
            String joined34 = e.q_2.K0(iterable20, null, null, null, null, 63);
            StringBuilder sb25 = new StringBuilder();
            sb25.append("This DME (hardware ");
            sb25.append(dme7);
            sb25.append(") has no known addresses for: ");
            sb25.append(joined34);
            sb25.append(". Those channels can't be logged on it.");
            original3 = sb25.toString();
        } else {
            original3 = null;
        }
        // Rewritten on each call, so it returns to null once every wanted channel resolves.
        this.missingAddressMessage = original3;
        if (original3 != null) {
            this.messageSink.invoke(original3);
        }
        // The payload is 11, 1, the channel count, then per channel a length byte and the address
        // as four big-endian bytes. For example, address 58270 with size 2 adds 1, 0, 0, 227, 158.
        ArrayList payload9 = new ArrayList();
        payload9.add(Integer.valueOf(11));
        payload9.add(Integer.valueOf(1));
        payload9.add(Integer.valueOf(this.channels.size()));
        for (Sensor p30 : (List<Sensor>) this.channels) {
            int addr20 = ((Number) e.e0.m0(p30.addresses, dme5)).intValue();
            // Addresses below 28 always send a length of 2, matching the 2-byte read in
            // `readLiveData`. Otherwise the length is size − 1.
            payload9.add(Integer.valueOf(addr20 < 28 ? 2 : p30.size - 1));
            payload9.add(Integer.valueOf(addr20 >>> 24 & 0xff));
            payload9.add(Integer.valueOf(addr20 >>> 16 & 0xff));
            payload9.add(Integer.valueOf(addr20 >>> 8 & 0xff));
            payload9.add(Integer.valueOf(addr20 & 0xff));
        }
        int[] ints = e.q_2.b1(payload9);
        // The frame leads with 18 and has a 1500 ms timeout. A status other than 160 throws with
        // that status in hex.
        byte[] reply6 = this.adapter.writeBlock((long) 1500, FlashHelpers.buildFrame(18, Arrays.copyOf(ints, ints.length)));
        if (statusByte(reply6) == 160) {
            p.l_2 messageSink4 = this.messageSink;
            int size43 = this.channels.size();
            messageSink4.invoke("Stock logging: " + size43 + " channels (hw " + dme5 + ")");
            return;
        }
        String summary8 = String.format("DME refused the logging address list (status %02X)", Arrays.copyOf(new Object[]{Integer.valueOf(statusByte(reply6))}, 1));
        throw new IOException(summary8);
    }

    /**
     * The MS45 helper, when present, is handled alone. Otherwise the baud is dropped only when no
     * status logger is set and fast speed is active.
     */
    public final void restoreNormalSpeed() throws InterruptedException {
        Ms45LiveLogger ddli = this.ddliLogger;
        if (ddli != null) {
            Link lnk3 = ddli.link;
            if (ddli.fastLogging) {
                try {
                    if (false) {
                        // Keeps the catch below legal: requestWithDefaults throws IOException undeclared.
                        throw (IOException) null;
                    }
                    // Asks the DME to return to normal speed. A failure is only logged, and the
                    // adapter still drops to 9600 afterwards.
                    DmeSession2.requestWithDefaults(ddli.session, "go back to normal speed", new int[]{16, 129, 1}, 0L, 0L, 12);
                } catch (IOException err8) {
                    ddli.log.invoke("Couldn't ask for 9600: " + err8.getMessage());
                }
                try {
                    // A failure here is ignored, and `fastLogging` is still cleared.
                    lnk3.setMode(9600, true);
                } catch (IOException error31) {
                }
                ddli.fastLogging = false;
            }
            // The link framing is reset even when fast logging was already off.
            lnk3.setFraming(LinkFraming.DS2);
        } else if (this.statusLogger == null && this.fastSpeed) {
            try {
                // A failed drop is reported but not rethrown; an `InterruptedException` from the
                // pause still propagates.
                setBaud(9600);
            } catch (IOException error6) {
                String str = "Couldn't drop back to 9600: " + error6.getMessage();
                this.messageSink.invoke(str);
            }
        }
    }
}
