/*
 * Defines a fixed list of on/off tune toggles and applies one of them to a tune. Each Toggle
 * carries the firmwares it suits, its byte edits, an EngineType and an optional warning text;
 * apply checks the tune's firmware against that set before writing each edit through
 * TuneData2.writeByte.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.Iterator;
import java.util.List;
import app.tasks.TextHelper;

public abstract class ModPresets {
    /**
     * Seven toggles, created once in the static initializer and shared; the first two suit both
     * MS430069 and MS43X001, the other five only MS43X001.
     */
    public static final List presets = collections.ArrayLists.fromArray(new Toggle[]{new Toggle("vmax", "Speed limiter OFF", "Sets c_n_min_vs_max to 8160 rpm, which the MS4X wiki says disables the top speed limiter.", collections.SetHelpers.fromArray(new Firmware[]{Firmware.MS430069, Firmware.MS43X001}), CloseUtils.singleList(new ByteEdit(3100, 255, 25)), EngineType.BOTH, null), 
    new Toggle("burbles", "Burbles (AC button)", "Raises the AC-on overrun fuel-cut rpm to 7008 rpm when warm (60/90 °C). With the AC button on, the engine keeps fuelling on decel and pops. AC off = normal.", collections.SetHelpers.fromArray(new Firmware[]{Firmware.MS430069, Firmware.MS43X001}), collections.ArrayLists.fromArray(new ByteEdit[]{new ByteEdit(31903, 219, 33), new ByteEdit(31904, 219, 33)}), EngineType.BOTH, "Burbles send unburnt fuel into the exhaust. With catalytic converters this can overheat and melt the cats, and it's hard on O2 sensors and the exhaust. Only for off-road / track use."), 
    new Toggle("lc", "Launch control", "MS43X switch c_conf_lc = 1. Launch rpm and speed come from your tune (c_lc_n_max, c_lc_vs_max).", CloseUtils.singleSet(Firmware.MS43X001), CloseUtils.singleList(new ByteEdit(4908, 1, 0)), EngineType.BOTH, "Launch control runs heavy ignition retard: very high exhaust and turbo temps. Track use only."), 
    new Toggle("nls", "No-lift shift", "MS43X switch c_conf_nls = 1. Keep your foot down while shifting to hold boost.", CloseUtils.singleSet(Firmware.MS43X001), CloseUtils.singleList(new ByteEdit(4916, 1, 0)), EngineType.FORCED, "No-lift shift uses ignition retard and is hard on the clutch, gearbox and turbo. Track use only."), 
    new Toggle("ral", "Rolling anti-lag", "MS43X switch c_conf_ral = 1. Hold the cruise control minus (−) button to build boost at a steady speed.", CloseUtils.singleSet(Firmware.MS43X001), CloseUtils.singleList(new ByteEdit(4924, 1, 0)), EngineType.FORCED, "Anti-lag makes extreme exhaust heat. Track use only."), 
    new Toggle("igncut", "Ignition-cut rev limiter", "MS43X switch c_conf_n_max = 1 (default 0 = fuel cut).", CloseUtils.singleSet(Firmware.MS43X001), CloseUtils.singleList(new ByteEdit(4894, 1, 0)), EngineType.BOTH, "The MS4X wiki says ignition cut can harm coils and the exhaust and should never be used with a catalyst."), 
    new Toggle("shiftlights", "M-cluster shift lights", "MS43X switch c_conf_icl = 1. Lights the shift-light LEDs in the instrument cluster.", CloseUtils.singleSet(Firmware.MS43X001), CloseUtils.singleList(new ByteEdit(4892, 1, 0)), EngineType.BOTH, null)});

    public static void apply(TuneData2 tune, Toggle toggle, boolean on) {
        Intrinsics.checkNotNullParameter(tune, "tune");
        // A toggle whose firmware set lacks the tune's firmware stops with
        // IllegalArgumentException before any byte is written, leaving the tune unchanged.
        if (!toggle.firmwares.contains(tune.getFirmware())) {
            throw new IllegalArgumentException(TextHelper.concatThree(toggle.title, " isn't available on ", tune.getFirmware().getLabel()).toString());
        }
        Iterator it = toggle.edits.iterator();
        while (it.hasNext()) {
            ByteEdit e = (ByteEdit) it.next();
            // Switching off restores the stock value only where the mod's value is still in place.
            int v = on ? e.onValue : tune.bytes[tune.baseOffset + e.offset] & 0xff;
            // Example: onValue 1 and stockValue 0; a byte reading 1 is written back as 0, while a
            // byte reading 5 is rewritten as 5.
            if (!on && v == e.onValue) {
                v = e.stockValue;
            }
            // Switching on writes onValue whatever the byte held; each edit is decided from its
            // own current byte.
            tune.writeByte(e.offset, v);
        }
    }
}
