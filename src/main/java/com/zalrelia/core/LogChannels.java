/*
 * Declares the fixed set of loggable channels, each built by CsvLogParser.createDefaultChannel
 * with an id, description, group, unit and value range, and derives from them the full set of
 * signal names. channelNames is filled once in the static initializer, after channels, which it
 * reads.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class LogChannels {
    public static final int[] sizes = {11, 3};
    /**
     * Nine channels in the Air, Ignition, Fuel and VANOS groups; the two lambda control channels
     * share the range -128 to 127 and have no unit.
     */
    public static final List<Channel> channels = e.o.n0(new Channel[]{CsvLogParser.createDefaultChannel("M41_LOAD", "Engine load", "Air", "mg/stk", 0.0d, 1000.0d, 0, 960), CsvLogParser.createDefaultChannel("M41_IGA", "Ignition timing", "Ignition", "°", -10.0d, 50.0d, 1, 896), CsvLogParser.createDefaultChannel("M41_TI", "Injection time", "Fuel", "ms", 0.0d, 25.0d, 2, 896), CsvLogParser.createDefaultChannel("M41_IDLE", "Idle control", "Air", "%", -50.0d, 100.0d, 1, 896), CsvLogParser.createDefaultChannel("M41_VANOS", "VANOS position", "VANOS", "°CRK", 0.0d, 96.0d, 1, 896), CsvLogParser.createDefaultChannel("M41_LAMINT1", "Lambda control 1", "Fuel", "", -128.0d, 127.0d, 0, 960), CsvLogParser.createDefaultChannel("M41_LAMINT2", "Lambda control 2", "Fuel", "", -128.0d, 127.0d, 0, 960), CsvLogParser.createDefaultChannel("M41_O2H1", "O2 sensor heater 1", "Fuel", "%", 0.0d, 100.0d, 1, 896), CsvLogParser.createDefaultChannel("M41_O2H2", "O2 sensor heater 2", "Fuel", "%", 0.0d, 100.0d, 1, 896)});
    public static final LinkedHashSet channelNames;

    // The base signal names followed by the id of every channel above.
    static {
        Set set = e.j0.n0(new String[]{"N", "VS", "VS_MPH", "TIA", "TCO"});
        ArrayList arrayList = new ArrayList(e.s.v0(channels));
        Iterator it = channels.iterator();
        while (it.hasNext()) {
            arrayList.add(((Channel) it.next()).channelId);
        }
        // As a LinkedHashSet, channelNames holds each name once and iterates in the order the
        // names were added.
        channelNames = e.j0.m0(set, arrayList);
    }
}
