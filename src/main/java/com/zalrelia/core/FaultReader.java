/*
 * Reads stored fault codes from the control unit over a Link and turns each raw record into a
 * Fault. readFaultMemory optionally asks for the engine-hours counter, then asks for fault memory,
 * splits the reply into 10-byte records and hands each one to parseFault. Every request goes
 * through sendRequest, which frames it with CarParser.buildFrame and retries while the unit
 * reports busy. parseFault takes description, flag texts and freeze-frame measurements from the
 * optional EngineDataSet, and the static tables pair fixed key strings with software identifier
 * strings.
 */
package com.zalrelia.core;

import tasks.CarParser;
import app.tasks.TextHelper;
import com.zalrelia.pages.DiagnosticsHandler;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public final class FaultReader {
    public static final FaultSource mss54Model = new FaultSource("MSS54DS0", "MSS54", RoFaults.Layout.MSS54, "M3 (MSS54)");
    /**
     * Built in the static block from 25 pairs of seven-digit strings; many keys share the same
     * identifier string.
     */
    public static final LinkedHashMap partToSoftware;
    public static final Object codeVersions;
    public static final Object altVersions;
    /**
     * Carries every request made by sendRequest.
     */
    public final Link connection;
    /**
     * Receives progress lines from readFaultMemory.
     */
    public final DiagnosticsHandler log;
    /**
     * May be null; parseFault then reports only the raw code and status bits.
     */
    public final EngineDataSet tables;

    static {
        d.b_2[] pairs = new d.b_2[25];
        pairs[0] = new d.b_2("1744897", "MS410DS0");
        pairs[1] = new d.b_2("1744160", "MS410DS0");
        pairs[2] = new d.b_2("1427703", "MS410DS1");
        pairs[3] = new d.b_2("1744598", "MS410DS1");
        pairs[4] = new d.b_2("4380424", "MS410DS1");
        pairs[5] = new d.b_2("1427643", "MS410DS1");
        pairs[6] = new d.b_2("1427365", "MS410DS2");
        pairs[7] = new d.b_2("1429373", "MS410DS2");
        pairs[8] = new d.b_2("4343749", "MS410DS2");
        pairs[9] = new d.b_2("1432401", "MS410DS3");
        pairs[10] = new d.b_2("1740500", "MS411DS1");
        pairs[11] = new d.b_2("1427644", "MS411DS1");
        pairs[12] = new d.b_2("1429088", "MS411DS1");
        pairs[13] = new d.b_2("4381638", "MS411DS1");
        pairs[14] = new d.b_2("1429374", "MS411DS1");
        pairs[15] = new d.b_2("1429519", "MS411DS1");
        pairs[16] = new d.b_2("4381900", "MS411DS1");
        pairs[17] = new d.b_2("1429542", "MS411DS1");
        pairs[18] = new d.b_2("4341710", "MS411DS1");
        pairs[19] = new d.b_2("1432402", "MS411DS1");
        pairs[20] = new d.b_2("1405491", "MS411DS1");
        pairs[21] = new d.b_2("1405854", "MS411DS1");
        pairs[22] = new d.b_2("1429773", "MS411DS1");
        pairs[23] = new d.b_2("1437806", "MS411DS1");
        pairs[24] = new d.b_2("1440176", "MS411DS2");
        partToSoftware = e.e0.n0(pairs);
        codeVersions = e.e0.q0(new d.b_2("1130", "MS410DS3"), new d.b_2("1120", "MS411DS1"), new d.b_2("1160", "MS411DS2"), new d.b_2("1170", "MS411DS2"), new d.b_2("1180", "MS411DS2"));
        altVersions = e.e0.q0(new d.b_2("11", "MS411DS1"), new d.b_2("16", "MS411DS1"));
    }

    public FaultReader(Link connection, FaultSource faultList, EngineDataSet engineDataSet, DiagnosticsHandler diagnosticsHandler) {
        this.connection = connection;
        this.tables = engineDataSet;
        this.log = diagnosticsHandler;
    }

    /**
     * Big-endian unsigned 16-bit read: bytes 0x12, 0x34 at i and i+1 give 0x1234 = 4660. Both i
     * and i+1 must lie inside the array.
     */
    public static int readUInt16(byte[] bytes, int i) {
        return ((bytes[i + 1] & 255) | ((bytes[i] & 255) << 8)) & 65535;
    }

    /**
     * Record layout: byte 0 is the code, byte 1 the status bits, byte 2 a count that also bounds
     * the snapshots read, and each snapshot occupies a 6-byte stride whose measurement bytes start
     * at stride+4 and whose 16-bit stamp sits at stride+8. A single-snapshot record therefore
     * needs at least 10 bytes.
     */
    public final Fault parseFault(byte[] record, Integer engineHours, int snapshotCount) {
        int code = record[0] & 255;
        EngineDataSet tables = this.tables;
        java.util.Map faults;
        EngineDataSet.Entry entry;
        // Without tables or a code list the entry stays null, and that null drives the fallback
        // text chosen further down.
        if (tables != null && (faults = tables.dtcs) != null) {
            entry = (EngineDataSet.Entry) faults.get(code);
        } else {
            entry = null;
        }
        int status = record[1] & 255;
        List flags;
        if (tables != null && entry != null) {
            // bits 0..3 of the status byte select the flag texts to show
            t.b_2 bits = new t.d_2(0, 3, 1);
            ArrayList setBits = new ArrayList<>();
            Iterator iterator = bits.iterator();
            while (true) {
                t.c_2 bitIterator = (t.c_2) iterator;
                if (!bitIterator.c) {
                    break;
                }
                Object bit = bitIterator.next();
                if ((status >> ((Number) bit).intValue() & 1) == 1) {
                    setBits.add(bit);
                }
            }
            ArrayList flagTexts = new ArrayList<>();
            flags = flagTexts;
            int size = setBits.size();
            for (int i = 0; i < size; i++) {
                int bitIndex = ((Number) setBits.get(i)).intValue();
                // Each set bit indexes entry.states; when no pair exists or its text is absent or
                // rejected, that bit adds nothing, so flags holds only the resolved texts in bit
                // order.
                kotlin.Pair flag = (kotlin.Pair) e.q_2.I0(entry.states, bitIndex);
                String flagText;
                if (flag != null) {
                    int textId = ((Number) flag.getSecond()).intValue();
                    flagText = (String) tables.typeNames.get(textId);
                    if (flagText == null || w.g_2.M(flagText)) {
                        flagText = null;
                    }
                } else {
                    flagText = null;
                }
                if (flagText != null) {
                    flagTexts.add(flagText);
                }
            }
        } else {
            flags = e.z.a;
        }
        ArrayList values = new ArrayList<>();
        ArrayList hoursAgo = new ArrayList<>();
        // byte 2 bounds how many snapshots are read, never fewer than one
        int count = snapshotCount > 1 ? n.o.f(record[2] & 255, 1, snapshotCount) : 1;
        for (int snapshot = 0; snapshot < count; snapshot++) {
            // Snapshot 0 reads measurements from byte 4 and its stamp from bytes 8-9; snapshot 1
            // reads measurements from byte 10 and its stamp from bytes 14-15.
            int base = snapshot * 6;
            int dataStart = base + 4;
            String prefix;
            // Only the second and later snapshots get a "Snapshot N: " prefix, so a
            // single-snapshot fault keeps bare measurement names.
            if (snapshotCount > 1 && snapshot > 0) {
                prefix = TextHelper.concatWithInt("Snapshot ", snapshot + 1, ": ");
            } else {
                prefix = "";
            }
            if (entry != null && tables != null) {
                List conditions = entry.unitsWord;
                int size = conditions.size();
                for (int index = 0; index < size; index++) {
                    int measurementId = ((Number) conditions.get(index)).intValue();
                    // A measurement id missing from freezeFields is skipped, but the byte position
                    // still follows the list index, so the remaining values stay aligned with
                    // their bytes.
                    Pid measurement = (Pid) tables.freezeFields.get(measurementId);
                    if (measurement != null) {
                        String label = TextHelper.concatTwo(prefix, measurement.name);
                        int raw = record[dataStart + index] & 255;
                        // Linear scaling: with factor 0.5, offset -40 and raw byte 100, the value
                        // is 10.0.
                        double value = measurement.factor * raw + measurement.offset;
                        values.add(new Freeze(label, value, measurement.unit, null));
                    }
                }
            }
            int stamp = readUInt16(record, base + 8);
            Double hours;
            if (engineHours != null) {
                // The difference is taken modulo 65536 to survive counter wraparound and is then
                // scaled to tenths: engineHours 5 and stamp 65530 give 11, that is 1.1 h.
                hours = (0xffff & (engineHours.intValue() - stamp)) * 0.1;
            } else {
                hours = null;
            }
            hoursAgo.add(hours);
            // The first snapshot's age is not added as a Freeze value; it only reaches the Fault
            // through the hoursAgo list.
            if (snapshotCount > 1 && snapshot > 0 && hours != null) {
                String label = TextHelper.concatTwo(prefix, "Engine hours ago");
                double hoursValue = hours;
                values.add(new Freeze(label, hoursValue, "h", null));
            }
        }
        // A known code uses its table description; with no tables at all the raw code is shown,
        // and with tables present but no matching entry the text is "Unknown fault".
        String text = entry != null ? entry.description
                : tables == null ? TextHelper.concatWithInt("Code ", code, " (no text list for this DME version)") : "Unknown fault";
        String name = entry != null ? entry.part : null;
        // Bit 6 of the status byte marks the fault as currently present.
        boolean present = (status >> 6 & 1) == 1;
        int frequency = record[2] & 255;
        Double lastHours = (Double) e.q_2.H0(hoursAgo);
        return new Fault(code, name, text, present, flags, frequency, values, lastHours, code);
    }

    /**
     * Request (4, 0) yields the engine-hours counter from reply bytes 6-7 when the reply has at
     * least 9 bytes; otherwise the hours stay null and every age in parseFault is null. Request
     * (4, 1) yields the fault records.
     */
    public final ArrayList readFaultMemory(boolean readHours) {
        Integer engineHours = null;
        if (readHours) {
            byte[] hoursReply = sendRequest(4, 0);
            engineHours = hoursReply.length >= 9 ? Integer.valueOf(readUInt16(hoursReply, 6) & 65535) : null;
        }
        byte[] reply = sendRequest(4, 1);
        // A reply of 4 bytes or fewer counts as zero stored faults, which gives an empty list.
        int stored = reply.length > 4 ? reply[3] & 255 : 0;
        this.log.addLine("Fault memory: " + stored + " stored");
        ArrayList faults = new ArrayList();
        for (int i = 0; i < stored; i++) {
            int offset = i * 10;
            int start = offset + 4;
            int end = offset + 14;
            // Record i spans bytes 4+10·i up to 14+10·i, and the check demands at least one more
            // byte after it, so two records need a reply of at least 25 bytes. A short reply is
            // logged and keeps the faults parsed so far.
            if (end > reply.length - 1) {
                this.log.addLine("Fault memory: the reply holds " + faults.size() + " of " + stored);
                break;
            }
            faults.add(parseFault(e.o.r0(start, end, reply), engineHours, 1));
        }
        return faults;
    }

    /**
     * Makes up to 20 attempts with a 1500 ms write timeout each and a 150 ms pause after every
     * busy reply. Status 160 at reply index 2 returns the reply, 161 retries, and 162, 255, a
     * short reply or any other status raise an IOException.
     */
    public final byte[] sendRequest(int... args) {
        try {
            byte[] request = CarParser.buildFrame(18, Arrays.copyOf(args, args.length));
            for (int attempt = 0; attempt < 20; attempt++) {
                byte[] reply = this.connection.writeBlock(1500L, request);
                Byte statusByte = e.o.x0(reply, 2);
                Integer status = statusByte != null ? Integer.valueOf(statusByte.byteValue() & 255) : null;
                if (status != null && status.intValue() == 160) {
                    return reply;
                }
                if (status == null || status.intValue() != 161) {
                    if (status != null && status.intValue() == 162) {
                        throw new IOException("The DME said no (it may need the key ON and the engine OFF)");
                    }
                    if (status != null && status.intValue() == 255) {
                        throw new IOException("The DME can't do that right now (engine running?)");
                    }
                    throw new IOException(TextHelper.withPrefix("Unexpected reply: ", TextHelper.joinHex(" ", reply)));
                }
                // 161: the DME is busy, wait and ask again
                Thread.sleep(150L);
            }
            throw new IOException("The DME stayed busy");
        } catch (Throwable thrown) {
            // Every throwable, including an interrupt during the pause, passes through unchanged,
            // so callers can receive an IOException that the signature does not declare. rethrow
            // never returns, so this throw statement is never reached.
            throw rethrow(thrown);
        }
    }

    // Throws checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates as it is.
        throw (T) thrown;
    }
}
