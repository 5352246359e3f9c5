/*
 * Defines, once at class load, an ordered list of three tunable parameters: rev limiter, launch
 * RPM and launch cut-off speed. Each pairs an id, a label, a unit, the offsets it occupies, the
 * firmwares it applies to and a pair of codecs, one built from raw values and one built to raw
 * values. The rev limit applies to two firmwares, while both launch settings apply to MS43X001
 * only.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import collect.ArrayOps;
import collect.CollectionOps;
import collect.SetOps;
import progressions.SteppedIntSpan;

/** Tunable performance limits: rev limiter, launch RPM and launch cut-off speed. */
public abstract class PerformanceLimits {
    public static final List LIMIT_PARAMS;

    static {
        Firmware[] revLimitFirmwares = new Firmware[2];
        Firmware ms43x001 = Firmware.MS43X001;
        // Both launch parameters share this one-element firmware set.
        Set launchFirmwares = TuneUtil.singleSet(ms43x001);
        revLimitFirmwares[0] = Firmware.MS430069;
        revLimitFirmwares[1] = ms43x001;
        Set revLimitFirmwareSet = SetOps.setOf(revLimitFirmwares);
        // plusAll receives the span starting at 23879 first and the span starting at 23873 second,
        // so the offsets do not follow ascending order.
        ArrayList revLimitOffsets = CollectionOps.plusAll(CollectionOps.toList(new SteppedIntSpan(23879, 23884, 1)),
                CollectionOps.toList(new SteppedIntSpan(23873, 23878, 1)));
        EngineType type = EngineType.BOTH;
        LimitCodec revLimitFromRaw = new LimitCodec(25);
        LimitCodec revLimitToRaw = new LimitCodec(26);
        // Only this parameter carries a warning text; both launch parameters pass null in that
        // position.
        TuneParam revLimit = new TuneParam("rev_limit", "Rev limiter", "rpm", revLimitOffsets, type, revLimitFirmwareSet,
                revLimitFromRaw, revLimitToRaw, 6000.0, 8000.0, 32.0,
                "Raising the rev limit on an M54 risks valve float and engine damage past its safe range. Only go higher than stock with upgraded valve springs, and at your own risk.");
        List launchRpmOffsets = TuneUtil.singleList(4911);
        LimitCodec launchRpmFromRaw = new LimitCodec(27);
        LimitCodec launchRpmToRaw = new LimitCodec(28);
        TuneParam launchRpm = new TuneParam("lc_rpm", "Launch RPM", "rpm", launchRpmOffsets, type, launchFirmwares,
                launchRpmFromRaw, launchRpmToRaw, 2000.0, 5000.0, 32.0, null);
        TuneParam[] params = new TuneParam[3];
        params[0] = revLimit;
        List launchCutoffOffsets = TuneUtil.singleList(4909);
        LimitCodec launchCutoffFromRaw = new LimitCodec(29);
        // The cut-off speed converts to raw with a CutoffCodec instead of a LimitCodec, unlike the
        // other two parameters.
        CutoffCodec launchCutoffToRaw = new CutoffCodec(0);
        TuneParam launchCutoff = new TuneParam("lc_cutoff", "Launch cut-off speed", "km/h", launchCutoffOffsets, type,
                launchFirmwares, launchCutoffFromRaw, launchCutoffToRaw, 5.0, 40.0, 1.0, null);
        params[1] = launchRpm;
        params[2] = launchCutoff;
        // The list order is rev limit, launch RPM, cut-off, whatever order the array slots were
        // filled in.
        LIMIT_PARAMS = ArrayOps.listOf(params);
    }
}
