/*
 * Drives a live-logging session over a DmeSession2 built on the given link. startLogging must run
 * before readLiveData. It may switch the link to 125000 baud, clears and redefines the logging
 * list from ParamDefinitions.CHANNELS, and probes the MS45V block, storing the result in
 * ms45Block. Each readLiveData call decodes one record into scaled and derived values; while
 * ms45Block is set, it also polls the block on a cadence, caches the block's values in ms45Values
 * and lays them over the record's. resync leaves fast logging and repeats both steps.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;
import collections.ArrayListsKt;
import collections.Collections2;
import collections.EmptyChannelMap;
import collections.MutableCollections;
import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import ranges.Ranges;

/**
 * Live logger for the MS45 DME. It defines a logging list, reads the
 * records (service 21 F0) and turns them into named values. When the
 * MS45V block (service 21 F5) answers, it is polled every few samples and
 * its values are merged over the record's.
 */
public final class Ms45LiveLogger {
    public final Link link;
    public final KwpMode mode;
    public final DmeSession2 session;
    public final p.l_2 log;
    public final boolean fastLoggingAllowed;
    /**
     * Block poll cadence, counted in readLiveData calls: 2 polls on every other call, and values
     * below 1 are treated as 1.
     */
    public final int ms45Every;
    /**
     * Counts the readLiveData calls made while ms45Block is set; it starts at 0, so the first such
     * call polls.
     */
    public int sampleCounter = 0;
    /**
     * Null when the block probe failed or its reply was too short, which turns off block polling
     * entirely.
     */
    public volatile VersionInfo ms45Block = null;
    /**
     * Last decoded block values, reused on reads that skip the poll; a failed parse replaces them
     * with the empty map.
     */
    public volatile Object ms45Values = EmptyChannelMap.INSTANCE;
    /**
     * Multiplier that turns lambda values into air-fuel ratios; for example, lambda 0.85 gives
     * 12.495.
     */
    public volatile double stoichRatio;
    /**
     * True while the link runs at 125000 baud, which tells resync to send the leave request and
     * return to 9600.
     */
    public boolean fastLogging = false;

    public Ms45LiveLogger(Link link, KwpMode mode, p.l_2 log) {
        super();
        Intrinsics.checkNotNullParameter(mode, "mode");
        this.link = link;
        this.mode = mode;
        this.log = log;
        this.session = new DmeSession2(link, mode, log);
        this.session.startTime = 800L;
        this.session.retries = 1;
        this.fastLoggingAllowed = true;
        this.stoichRatio = 14.7;
        this.ms45Every = 2;
    }

    public final boolean resync() throws InterruptedException {
        try {
            // Leaving fast logging is best effort: a failed request is ignored and the link drops
            // to 9600 regardless.
            if (fastLogging) {
                try {
                    DmeSession2.sendWithDefaultTimeout(session, new int[]{16, 129, 1});
                } catch (IOException ioException) {}
                link.setMode(9600, true);
                fastLogging = false;
            }
            // Redefines the list and reads one record to prove the link works. Any IOException
            // from either step is logged and reported as false, while an interrupt propagates.
            startLogging();
            readLiveData();
            return true;
        } catch (IOException cause) {
            final String message = "MS45 re-sync failed: " + cause.getMessage();
            log.invoke(message);
            return false;
        }
    }

    public final void startLogging() throws IOException, InterruptedException {
        // Fast logging is tried only in KWP2000S mode on an open link; a refusal leaves the link
        // at 9600 and setup continues.
        if (mode == KwpMode.KWP2000S && fastLoggingAllowed && link.isOpen()) {
            try {
                // the request declares no checked exceptions; this keeps the catch legal
                if (false) {
                    throw (KwpRefused) null;
                }
                DmeSession2.requestWithDefaults(session, "switch to fast logging", new int[]{16, 129, 6, 1, 232, 72}, 0L, 0L, 12);
                link.setMode(125000, true);
                fastLogging = true;
                Thread.sleep(30L);
                log.invoke("MS45 logging at 125000 baud");
            } catch (KwpRefused refused) {
                log.invoke("Fast logging refused (" + refused.getMessage() + "), staying at 9600");
            }
        }
        try {
            if (false) {
                throw (KwpRefused) null;
            }
            // A refused clear is only logged, since the new definition follows anyway. A refusal
            // of the definition itself is not caught here and ends startLogging.
            DmeSession2.requestWithDefaults(session, "clear the logging list", Arrays.copyOf(new int[]{44, 240, 4}, 3), 0L, 0L, 12);
        } catch (KwpRefused refused) {
            log.invoke("Clearing the logging list refused (" + refused.getMessage() + "), defining anyway");
        }
        List definitions = ParamDefinitions.CHANNELS;
        // The command is 44, 240, followed by six values per channel: 2, the channel offset plus
        // one, its width, 65, the low byte of its local id, and 1. Ten channels give 62 values.
        ArrayList command = new ArrayList<>(definitions.size() * 6 + 2);
        command.add(Integer.valueOf(44));
        command.add(Integer.valueOf(240));
        int size = definitions.size();
        for (int i = 0; i < size; i++) {
            Integer[] entry = new Integer[6];
            DataRecorder spec = (DataRecorder) definitions.get(i);
            entry[0] = 2;
            entry[1] = ParamDefinitions.OFFSETS[i] + 1;
            entry[2] = spec.width;
            entry[3] = 65;
            entry[4] = spec.localId & 0xff;
            entry[5] = 1;
            MutableCollections.addAll(ArrayListsKt.asList(entry), command);
        }
        int[] listCommand = Collections2.toIntArray(command);
        DmeSession2.requestWithDefaults(session, "take the logging list", Arrays.copyOf(listCommand, listCommand.length), 0L, 0L, 12);
        log.invoke(TextHelper.joinTwoIntsThreeStrings(ParamDefinitions.CHANNELS.size(), ParamDefinitions.TOTAL_LENGTH,
                "MS45 logging list defined: ", " channels, ", "-byte record"));
        VersionInfo found = null;
        try {
            if (false) {
                throw (IOException) null;
            }
            // The block is accepted only when the reply is at least 48 bytes and the header after
            // its first two bytes parses. Any IOException leaves ms45Block null, so logging
            // continues without the block.
            byte[] blockReply = DmeSession2.requestWithDefaults(session, "read the MS45V block", Arrays.copyOf(new int[]{33, 245}, 2), 500L, 0L, 8);
            VersionInfo parsed = FrameUtils.parseHeader(ArrayListsKt.copyOfRange(2, blockReply.length, blockReply));
            if (parsed != null && blockReply.length >= 48) {
                found = parsed;
            }
        } catch (IOException e) {}
        this.ms45Block = found;
        VersionInfo block = this.ms45Block;
        if (block != null) {
            // A calLayout of 0 adds a stock-calibration note to the log line.
            String stockNote = block.calLayout == 0 ? " \u00b7 stock cal" : "";
            log.invoke(TextHelper.joinTwoIntsThreeStrings(block.major, block.minor, "MS45V ", ".", stockNote)
                    + " found: MS45V channels on (21 F5 every " + this.ms45Every + " samples)");
        }
    }

    public final Map readLiveData() throws IOException {
        Map map;
        Map empty = EmptyChannelMap.INSTANCE;
        byte[] reply = DmeSession2.requestWithDefaults(session, "send live data", Arrays.copyOf(new int[]{33, 240}, 2),
                0L, 0L, 12);
        // At least 43 bytes are needed; the first two are stripped, which leaves a record of at
        // least 41 bytes.
        if (reply.length < 43) {
            throw new IOException(
                    TextHelper.appendIntAndString("Short logging record (", reply.length - 2, " bytes)"));
        }
        byte[] record = ArrayListsKt.copyOfRange(2, reply.length, reply);
        double stoich = this.stoichRatio;
        List definitions = ParamDefinitions.CHANNELS;
        if (record.length >= 41) {
            HashMap values = new HashMap<>(64);
            map = values;
            int size = definitions.size();
            for (int i = 0; i < size; i++) {
                DataRecorder spec = (DataRecorder) definitions.get(i);
                int address = ParamDefinitions.OFFSETS[i];
                int width = spec.width;
                // Stops at the first channel that would run past the record, so that channel and
                // every later one are missing from the result.
                if (address + width > record.length) {
                    break;
                }
                int raw;
                // Two-byte channels are big-endian: the bytes 1 and 44 give raw 300.
                if (width == 1) {
                    raw = record[address] & 0xff;
                } else {
                    int hi = (record[address] & 0xff) << 8;
                    address++;
                    raw = hi | record[address] & 0xff;
                }
                // One-byte channels scale by spec.min and two-byte ones by spec.max, with value =
                // (factor * raw + offset) * scale. So raw 300 with factor 0.1, offset 0 and scale
                // 1 gives 30.0.
                double factor = width == 1 ? spec.min : spec.max;
                values.put(spec.label, Double.valueOf((factor * raw + spec.offset) * spec.scale));
            }
            // Each derived value is added only when its source channels were decoded.
            Double lam = (Double) values.get("LAMBDA");
            if (lam != null) {
                values.put("AFR", Double.valueOf(lam * stoich));
            }
            Double lamB2 = (Double) values.get("LAMBDA_B2");
            if (lamB2 != null) {
                values.put("AFR_B2", Double.valueOf(lamB2 * stoich));
            }
            Double lamTgt = (Double) values.get("LAMBDA_TGT");
            if (lamTgt != null) {
                values.put("AFTARGET", Double.valueOf(lamTgt * stoich));
            }
            Double vs = (Double) values.get("VS");
            if (vs != null) {
                values.put("VS_MPH", Double.valueOf(vs * 0.621371));
            }
            Double manifold = (Double) values.get("MAP");
            Double amp = (Double) values.get("AMP");
            if (manifold != null && amp != null) {
                // BOOST is the MAP minus AMP difference times 0.145038, so 150 and 100 give about
                // 7.25.
                values.put("BOOST", Double.valueOf((manifold - amp) * 0.145038));
            }
            Double tiB1 = (Double) values.get("TIBANK1");
            Double n = (Double) values.get("N");
            if (tiB1 != null && n != null) {
                // Injector duty is N times TIBANK1 divided by 1200, clamped to 0..200; N 6000 with
                // TIBANK1 10 gives 50.
                values.put("INJDC", Double.valueOf(Ranges.coerceIn(n * tiB1 / 1200.0, 0.0, 200.0)));
            }
        } else {
            map = empty;
        }
        if (ms45Block == null) {
            return map;
        }
        int tick = sampleCounter++;
        int cadence = this.ms45Every;
        // The counter advances on every call while the block is present. With cadence 2, calls 0,
        // 2 and 4 poll, and the calls in between reuse ms45Values.
        if (tick % (cadence < 1 ? 1 : cadence) == 0) {
            byte[] blockReply = DmeSession2.requestWithDefaults(session, "send MS45V live data", Arrays.copyOf(new int[]{33, 245}, 2), 0L, 0L, 12);
            byte[] block = ArrayListsKt.copyOfRange(2, blockReply.length, blockReply);
            // Ambient pressure for the block's boost figures comes from the record's AMP, not from
            // the block.
            Double ambient = (Double) map.get("AMP");
            double blockStoich = this.stoichRatio;
            Object blockValues;
            // A block under 46 bytes, or one whose header does not parse, clears the cached values
            // until the next good poll.
            if (block.length >= 46 && FrameUtils.parseHeader(block) != null) {
                HashMap ms45 = new HashMap<>(48);
                int flags = FrameUtils.readUint16(block, 4);
                // Flag bit 0 gates MAP and BOOST. Further down, bits 1, 2, 3 and 5 become 0/1
                // indicators and bits 8-9 become a map index from 0 to 3.
                boolean mapValid = (flags & 1) != 0;
                ms45.put("N", Double.valueOf((double) FrameUtils.readUint16(block, 8)));
                if (mapValid) {
                    // The raw value is in tenths, so raw 1523 gives 152.3.
                    ms45.put("MAP", Double.valueOf(FrameUtils.readUint16(block, 10) / 10.0));
                    if (ambient != null) {
                        ms45.put("BOOST",
                                Double.valueOf((((Number) ms45.get("MAP")).doubleValue()
                                        - ambient.doubleValue()) * 0.145038));
                    }
                }
                int boostMode = block[7] & 0xff;
                // MAPREQ, BOOST_TGT and BCDC are reported only when the boost mode byte is 1 or 2.
                if (1 <= boostMode && boostMode < 3) {
                    double mapRequest = FrameUtils.readUint16(block, 12) / 10.0;
                    ms45.put("MAPREQ", Double.valueOf(mapRequest));
                    if (ambient != null) {
                        ms45.put("BOOST_TGT",
                                Double.valueOf((mapRequest - ambient.doubleValue()) * 0.145038));
                    }
                    ms45.put("BCDC", Double.valueOf(FrameUtils.readUint16(block, 14) / 100.0));
                }
                ms45.put("MS45V_SDAF", Double.valueOf(FrameUtils.readUint16(block, 16) / 32.0));
                ms45.put("MAFMES", Double.valueOf(FrameUtils.readUint16(block, 18) * 0.021194458));
                ms45.put("MS45V_VE", Double.valueOf(FrameUtils.readUint16(block, 20) * 100.0 / 32768.0));
                ms45.put("MS45V_NMAX", Double.valueOf((double) FrameUtils.readUint16(block, 22)));
                ms45.put("GEAR", Double.valueOf((double) (block[24] & 0xff)));
                ms45.put("PVS", Double.valueOf((block[25] & 0xff) * 0.390625));
                ms45.put("VS", Double.valueOf((double) (block[26] & 0xff)));
                ms45.put("VS_MPH", Double.valueOf(((Number) ms45.get("VS")).doubleValue() * 0.621371));
                ms45.put("TIA", Double.valueOf((block[27] & 0xff) * 0.75 - 48.0));
                ms45.put("TCO", Double.valueOf((block[28] & 0xff) * 0.75 - 48.0));
                double minKnock = 0.0;
                // gearOrder maps each cylinder 1-6 to its slot; timing sits at byte 29 plus the
                // slot, and knock retard at byte 35 plus the slot.
                for (int cylinder = 1; cylinder < 7; cylinder++) {
                    int slot = FrameUtils.gearOrder[cylinder - 1];
                    ms45.put(TextHelper.appendInt("IGA", cylinder), Double.valueOf((block[slot + 29] & 0xff) * 0.375 - 35.625));
                    // Knock bytes are offset by 128 and counted in 0.375 steps, so byte 120 gives
                    // -3.0.
                    double knk = ((block[slot + 35] & 0xff) - 128) * 0.375;
                    ms45.put(TextHelper.appendInt("IGAKNK", cylinder), Double.valueOf(knk));
                    // KNKMIN starts at 0, so it stays 0 when no cylinder reads below zero.
                    if (knk < minKnock) {
                        minKnock = knk;
                    }
                }
                ms45.put("KNKMIN", Double.valueOf(minKnock));
                ms45.put("IGAKNKAVG", Double.valueOf(((block[41] & 0xff) - 128) * 0.375));
                // Lambda is raw divided by 32768, so raw 27853 gives about 0.85.
                ms45.put("LAMBDA", Double.valueOf(FrameUtils.readUint16(block, 42) / 32768.0));
                ms45.put("AFR", Double.valueOf(((Number) ms45.get("LAMBDA")).doubleValue() * blockStoich));
                ms45.put("LAMBDA_B2", Double.valueOf(FrameUtils.readUint16(block, 44) / 32768.0));
                ms45.put("AFR_B2", Double.valueOf(((Number) ms45.get("LAMBDA_B2")).doubleValue() * blockStoich));
                ms45.put("MS45V_MAP_IDX", Double.valueOf((double) (flags >> 8 & 3)));
                ms45.put("MS45V_LC", Double.valueOf((flags & 2) != 0 ? 1.0 : 0.0));
                ms45.put("MS45V_NLS", Double.valueOf((flags & 4) != 0 ? 1.0 : 0.0));
                ms45.put("MS45V_OB", Double.valueOf((flags & 8) != 0 ? 1.0 : 0.0));
                ms45.put("MS45V_SL", Double.valueOf((flags & 0x20) != 0 ? 1.0 : 0.0));
                ms45.put("MS45V_SD", Double.valueOf((block[6] & 1) != 0 ? 1.0 : 0.0));
                blockValues = ms45;
            } else {
                blockValues = empty;
            }
            this.ms45Values = blockValues;
        }
        Object latest = this.ms45Values;
        // Block values are put after the record's, so keys the two share, such as MAP, N and AFR,
        // take the block's values; each call returns a new map.
        AbstractMap merged = new LinkedHashMap<>(map);
        merged.putAll((Map) latest);
        return merged;
    }
}
