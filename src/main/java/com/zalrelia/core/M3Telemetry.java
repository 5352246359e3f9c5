/*
 * Defines the M3 live-data channel list and decodes two raw response blocks into maps keyed by
 * channel or flag name. sensorDefinitions is declared before the static block that reads it, so it
 * is already built when statusFlagNames is formed from twenty flag names and the sixteen channel
 * ids. decodeStatusFlags turns single bits into 0.0 or 1.0 through isBitSet. decodeVanosBlock
 * turns eight 16-bit words into signed angles. Both decoders reject a too-short array with
 * IOException before reading any byte.
 */
package com.zalrelia.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Channel definitions and block decoders for M3 live data.
 */
public abstract class M3Telemetry {

    /**
     * Request bytes are held as ints from 0 to 255, so values from 0x80 up need no casts.
     */
    public static final int[] statusRequest = {0x0B, 0x03};

    public static final int[] vanosRequest = {0x0B, 0x23};

    public static final int[] altStatusRequest = {0x0B, 0x04};

    /**
     * Sixteen channels: eight engine, air, pedal and temperature channels, then eight VANOS
     * channels whose ids are the keys that decodeVanosBlock produces.
     */
    public static final List<Channel> sensorDefinitions = e.o.n0(new Channel[]{
            CsvLogParser.createDefaultChannel("M3_NIDLE", "Idle target speed",
                    "Engine", "rpm", 0.0, 2000.0, 0, 0x3C0),
            CsvLogParser.createDefaultChannel("M3_LOAD", "Engine load",
                    "Air", "ms", 0.0, 20.0, 2, 0x380),
            CsvLogParser.createDefaultChannel("M3_RF", "Relative air charge",
                    "Air", "%", 0.0, 120.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_TPS", "Throttle position",
                    "Pedal & throttle", "%", 0.0, 100.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_TPS_TGT", "Throttle target",
                    "Pedal & throttle", "%", 0.0, 100.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_PVS2", "Accelerator pedal sensor 2",
                    "Pedal & throttle", "%", 0.0, 100.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_TEXH",
                    "Exhaust temp (DME model)",
                    "Temps", "\u00B0C", 0.0, 1000.0, 0, 0x3C0),
            CsvLogParser.createDefaultChannel("M3_TAMB", "Outside air temp",
                    "Temps", "\u00B0C", -30.0, 60.0, 0, 0x3C0),

            // VANOS channels.
            CsvLogParser.createDefaultChannel("M3_VIN1", "VANOS intake bank 1",
                    "VANOS", "\u00B0CRK", -10.0, 70.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_VIN1_TGT", "VANOS intake bank 1 target",
                    "VANOS", "\u00B0CRK", -10.0, 70.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_VIN2", "VANOS intake bank 2",
                    "VANOS", "\u00B0CRK", -10.0, 70.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_VIN2_TGT", "VANOS intake bank 2 target",
                    "VANOS", "\u00B0CRK", -10.0, 70.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_VEX1", "VANOS exhaust bank 1",
                    "VANOS", "\u00B0CRK", -10.0, 70.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_VEX1_TGT", "VANOS exhaust bank 1 target",
                    "VANOS", "\u00B0CRK", -10.0, 70.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_VEX2", "VANOS exhaust bank 2",
                    "VANOS", "\u00B0CRK", -10.0, 70.0, 1, 0x380),
            CsvLogParser.createDefaultChannel("M3_VEX2_TGT", "VANOS exhaust bank 2 target",
                    "VANOS", "\u00B0CRK", -10.0, 70.0, 1, 0x380)});

    /**
     * Being a LinkedHashSet, this keeps insertion order and holds each name at most once.
     */
    public static final LinkedHashSet<String> statusFlagNames;

    static {
        // Of these twenty names, decodeStatusFlags produces only the eleven that end in STATE.
        Set<String> flagNames = e.j0.n0(new String[]{
                "N", "MAF", "TIA", "TCO", "TOIL", "TCOEX", "VB", "AMP", "PVS",
                "STSTATE", "ISSTATE", "PLSTATE", "FLSTATE", "CSSTATE",
                "BLSSTATE", "BTSSTATE", "ACCINSTATE", "MILSTATE",
                "CRUSWISTATE", "CHSTATE",
        });
        ArrayList<String> channelIds = new ArrayList<>(e.s.v0(sensorDefinitions));
        // Channel ids are appended in definition order, after the flag names.
        for (Channel definition : sensorDefinitions) {
            channelIds.add(definition.channelId);
        }
        statusFlagNames = e.j0.m0(flagNames, channelIds);
    }

    /**
     * Maps the status flag bytes to M3 column names, all 0/1.
     */
    public static Map<String, Double> decodeStatusFlags(byte[] d) throws IOException {
        // Twenty-seven bytes are required because the highest index read is 26, for MILSTATE.
        if (d.length < 27) {
            throw new IOException("Short M3 status flags (" + d.length + " bytes)");
        }
        // Each flag is one mask tested in one byte; for example, byte 24 equal to 0x0C gives
        // BTSSTATE 1.0 (0x04), CSSTATE 1.0 (0x08) and BLSSTATE 0.0 (0x10 clear).
        return e.e0.q0(new d.b_2[]{
                new d.b_2("STSTATE", Double.valueOf(isBitSet(0, 0x02, d))),
                new d.b_2("ISSTATE", Double.valueOf(isBitSet(0, 0x04, d))),
                new d.b_2("PLSTATE", Double.valueOf(isBitSet(0, 0x08, d))),
                new d.b_2("FLSTATE", Double.valueOf(isBitSet(0, 0x10, d))),
                new d.b_2("CHSTATE", Double.valueOf(isBitSet(3, 0x01, d))),
                new d.b_2("CRUSWISTATE", Double.valueOf(isBitSet(12, 0x01, d))),
                new d.b_2("BTSSTATE", Double.valueOf(isBitSet(24, 0x04, d))),
                new d.b_2("CSSTATE", Double.valueOf(isBitSet(24, 0x08, d))),
                new d.b_2("BLSSTATE", Double.valueOf(isBitSet(24, 0x10, d))),
                new d.b_2("ACCINSTATE", Double.valueOf(isBitSet(25, 0x02, d))),
                new d.b_2("MILSTATE", Double.valueOf(isBitSet(26, 0x80, d))),
        });
    }

    /**
     * Returns 1.0 only when every bit of the mask is set. The byte is sign-extended, but the mask
     * removes the extra bits, so 0x80 masked with 0x80 still gives 1.0. An index past the end
     * throws ArrayIndexOutOfBoundsException, since there is no length check here.
     */
    public static final double isBitSet(int byteIndex, int mask, byte[] d) {
        return (d[byteIndex] & mask) == mask ? 1.0 : 0.0;
    }

    /**
     * Decode the eight signed VANOS words at offsets 2..16 into the
     * eight M3 columns, scaled 0.1 °CRK.
     */
    public static Map<String, Double> decodeVanosBlock(byte[] d) throws IOException {
        // Eighteen bytes are required because the last word fills offsets 16 and 17; bytes 0 and 1
        // are not read.
        if (d.length < 18) {
            throw new IOException("Short M3 VANOS block (" + d.length + " bytes)");
        }
        // Block order is intake, intake target, exhaust, exhaust target for bank 1, then the same
        // for bank 2. This differs from the order in sensorDefinitions, which lists both intake
        // banks first.
        int vin1 = FrameUtils.readUint16(d, 2);
        int vin1Target = FrameUtils.readUint16(d, 4);
        int vex1 = FrameUtils.readUint16(d, 6);
        int vex1Target = FrameUtils.readUint16(d, 8);
        int vin2 = FrameUtils.readUint16(d, 10);
        int vin2Target = FrameUtils.readUint16(d, 12);
        int vex2 = FrameUtils.readUint16(d, 14);
        int vex2Target = FrameUtils.readUint16(d, 16);
        // Values of 32768 and up have 65536 subtracted to make them negative, then each is scaled
        // by 0.1. For example, 65436 becomes -100, which is -10.0 °CRK, and 450 becomes 45.0.
        return e.e0.q0(new d.b_2[]{
                new d.b_2("M3_VIN1", Double.valueOf((vin1 >= 32768 ? vin1 - 65536 : vin1) * 0.1)),
                new d.b_2("M3_VIN1_TGT", Double.valueOf((vin1Target >= 32768 ? vin1Target - 65536 : vin1Target) * 0.1)),
                new d.b_2("M3_VEX1", Double.valueOf((vex1 >= 32768 ? vex1 - 65536 : vex1) * 0.1)),
                new d.b_2("M3_VEX1_TGT", Double.valueOf((vex1Target >= 32768 ? vex1Target - 65536 : vex1Target) * 0.1)),
                new d.b_2("M3_VIN2", Double.valueOf((vin2 >= 32768 ? vin2 - 65536 : vin2) * 0.1)),
                new d.b_2("M3_VIN2_TGT", Double.valueOf((vin2Target >= 32768 ? vin2Target - 65536 : vin2Target) * 0.1)),
                new d.b_2("M3_VEX2", Double.valueOf((vex2 >= 32768 ? vex2 - 65536 : vex2) * 0.1)),
                new d.b_2("M3_VEX2_TGT", Double.valueOf((vex2Target >= 32768 ? vex2Target - 65536 : vex2Target) * 0.1)),
        });
    }
}
