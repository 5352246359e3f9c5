/*
 * Supplies a fixed, shared list of seven HistoryPreset entries to choose what to chart.
 */
package com.zalrelia.core;

import java.util.List;

/**
 * Ready-made pairings of a map title with the values logged against it.
 */
public abstract class HistoryPresets {
    /**
     * Four presets share the map title ip_map_ve_8__map__n with different values, and two of those
     * leave zStock null; two presets use AFR for both value names.
     */
    public static final List<HistoryPreset> presets = e.o.n0(new HistoryPreset[]{new HistoryPreset("RPM vs load vs AFR", "ip_map_ve_8__map__n", "AFR", "AFR"), new HistoryPreset("RPM vs load vs STFT", "ip_map_ve_8__map__n", "LAM1", "S_E13"), new HistoryPreset("Ignition knock", "ip_iga_ron98_pl__n__maf", "IGAKNKAVG", "S_E27"), new HistoryPreset("Timing", "ip_iga_ron98_pl__n__maf", "IGAAVG", "S_P10"), new HistoryPreset("Ignition load vs RPM vs boost", "ip_map_ve_8__map__n", "MAFIGA", null), new HistoryPreset("Injector duty", "ip_map_ve_8__map__n", "INJDC", null), new HistoryPreset("AFR vs AFR target map", "ip_af_target_ron98__maf__n", "AFR", "AFR")});
}
