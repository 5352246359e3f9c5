/*
 * Builds the catalogue of live-data channel definitions and turns one raw live-data frame into a
 * map from channel id to a double value. The static initializer builds the fixed definitions
 * through newChannel and newStatusChannel. It also builds extra per-cylinder timing and knock
 * definitions from a numbered range. decodeFrame reads fixed byte offsets: readWord handles 16-bit
 * fields, single bytes are scaled directly, and setFlag turns status bits into 1.0 or 0.0. The
 * keys it writes are the ids used in the definitions. AFR and LAMBDA are derived last, from
 * whichever already-decoded input channel the wideband selection names, so they depend on the
 * earlier puts.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Live-data channel definitions and the decoder that turns a live-data frame
 * into named channel values.
 */
public final class ColumnRules {
    /**
     * Declared above the static block, so it is already assigned when the block passes it to every
     * newChannel and newStatusChannel call, because static initializers run in textual order.
     */
    public static final ColumnRules INSTANCE = new ColumnRules();

    private ColumnRules() {}

    /**
     * All arguments are fixed, so every call builds the same frame and reads no state of this
     * class.
     */
    public static byte[] buildRequest() {
        return app.tasks.FlashHelpers.buildFrame(18, 11, 176);
    }

    /**
     * Besides the definitions built here, the list holds GearboxProfiles.GEAR_METRIC, placed right
     * after GEAR.
     */
    public static final List channels;
    /**
     * decodeFrame never writes values for the ids defined here; it decodes timing and knock for
     * cylinders 1 to 6 only.
     */
    public static final ArrayList cylinderChannels;

    static {
        // The last argument of each newChannel call picks which limits are dropped. For example,
        // 896 (512+256+128) keeps the decimals and drops all three limits. 448 (256+128+64) keeps
        // only the 6500 alarm on engine speed and forces 0 decimals. 640 (512+128) keeps AFR's
        // warnHigh of 13.0. 768 (512+256) keeps the -2.0 warnLow on knock channels.
        channels = e.o.n0(new Channel[] {newChannel(INSTANCE, "N", "Engine speed", "Engine", "rpm", 0.0, 8000.0, 0, null, null, 6500.0, 448), newChannel(INSTANCE, "GEAR", "Gear", "Engine", "", 0.0, 6.0, 0, null, null, null, 960), GearboxProfiles.GEAR_METRIC, newChannel(INSTANCE, "VS", "Vehicle speed", "Engine", "km/h", 0.0, 300.0, 0, null, null, null, 960), newChannel(INSTANCE, "VS_MPH", "Vehicle speed", "Engine", "mph", 0.0, 190.0, 0, null, null, null, 960), newChannel(INSTANCE, "TQITQR", "Engine torque", "Engine", "Nm", 0.0, 600.0, 0, null, null, null, 960), newChannel(INSTANCE, "PVS", "Accelerator pedal position", "Pedal & throttle", "%", 0.0, 100.0, 0, null, null, null, 960), newChannel(INSTANCE, "TPS", "Throttle body position", "Pedal & throttle", "°", 0.0, 90.0, 1, null, null, null, 896), newChannel(INSTANCE, "BOOST", "Boost / vacuum", "Boost", "psi", -15.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "BOOST_TGT", "Boost target", "Boost", "psi", -15.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "MAP", "Manifold pressure (raw)", "Boost", "kPa", 0.0, 350.0, 1, null, null, null, 896), newChannel(INSTANCE, "MAPREQ", "Manifold pressure target (raw)", "Boost", "kPa", 0.0, 350.0, 1, null, null, null, 896), newChannel(INSTANCE, "AMP", "Atmospheric pressure", "Boost", "kPa", 60.0, 110.0, 1, null, null, null, 896), newChannel(INSTANCE, "BCDC", "Boost controller duty", "Boost", "%", 0.0, 100.0, 1, null, null, null, 896), newChannel(INSTANCE, "MAF", "Mass air flow", "Air", "kg/h", 0.0, 1200.0, 1, null, null, null, 896), newChannel(INSTANCE, "MAFMES", "Engine load (MAF)", "Air", "mg/stk", 0.0, 1500.0, 0, null, null, null, 960), newChannel(INSTANCE, "MAFTI", "Engine load (injection)", "Air", "mg/stk", 0.0, 1500.0, 0, null, null, null, 960), newChannel(INSTANCE, "MAFIGA", "Engine load (ignition)", "Air", "mg/stk", 0.0, 1500.0, 0, null, null, null, 960), newChannel(INSTANCE, "MAFIVVT", "Engine load (VANOS)", "Air", "mg/stk", 0.0, 1500.0, 0, null, null, null, 960), newChannel(INSTANCE, "MAFMMV", "Engine load (MMV)", "Air", "mg/stk", 0.0, 1500.0, 0, null, null, null, 960), newChannel(INSTANCE, "AFR", "Wideband AFR", "Fuel", "AFR", 8.0, 20.0, 2, null, 13.0, null, 640), newChannel(INSTANCE, "LAMBDA", "Wideband lambda", "Fuel", "λ", 0.6, 1.4, 3, null, 0.89, null, 640), newChannel(INSTANCE, "AFTARGET", "AFR target", "Fuel", "AFR", 8.0, 20.0, 1, null, null, null, 896), newChannel(INSTANCE, "LAM1", "Short term trim B1", "Fuel", "%", -25.0, 25.0, 1, -10.0, 10.0, null, 512), newChannel(INSTANCE, "LAM2", "Short term trim B2", "Fuel", "%", -25.0, 25.0, 1, -10.0, 10.0, null, 512), newChannel(INSTANCE, "TIADFAC1", "Long term trim (mult) B1", "Fuel", "%", -25.0, 25.0, 1, -10.0, 10.0, null, 512), newChannel(INSTANCE, "TIADFAC2", "Long term trim (mult) B2", "Fuel", "%", -25.0, 25.0, 1, -10.0, 10.0, null, 512), newChannel(INSTANCE, "TIADADD1", "Long term trim (add) B1", "Fuel", "ms", -2.0, 2.0, 3, null, null, null, 896), newChannel(INSTANCE, "TIADADD2", "Long term trim (add) B2", "Fuel", "ms", -2.0, 2.0, 3, null, null, null, 896), newChannel(INSTANCE, "TIBANK1", "Injection time B1", "Fuel", "ms", 0.0, 25.0, 2, null, null, null, 896), newChannel(INSTANCE, "TIBANK2", "Injection time B2", "Fuel", "ms", 0.0, 25.0, 2, null, null, null, 896), newChannel(INSTANCE, "TIAVG", "Injection time (avg)", "Fuel", "ms", 0.0, 25.0, 2, null, null, null, 896), newChannel(INSTANCE, "ACTIVEVE", "Active VE table", "Fuel", "", 0.0, 8.0, 2, null, null, null, 896), newChannel(INSTANCE, "INJDC", "Injector duty", "Fuel", "%", 0.0, 100.0, 1, null, 85.0, 95.0, 128), newChannel(INSTANCE, "FFBLEND", "Flex fuel ethanol", "Fuel", "%", 0.0, 100.0, 0, null, null, null, 960), newChannel(INSTANCE, "RONADFAC", "Octane adaptation", "Fuel", "%", 0.0, 100.0, 0, null, null, null, 960), newChannel(INSTANCE, "IGAAVG", "Timing (avg)", "Ignition", "°", -10.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "IGA1", "Timing cyl 1", "Ignition", "°", -10.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "IGA2", "Timing cyl 2", "Ignition", "°", -10.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "IGA3", "Timing cyl 3", "Ignition", "°", -10.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "IGA4", "Timing cyl 4", "Ignition", "°", -10.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "IGA5", "Timing cyl 5", "Ignition", "°", -10.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "IGA6", "Timing cyl 6", "Ignition", "°", -10.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, "KNKMIN", "Knock retard (worst cyl)", "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768), newChannel(INSTANCE, "IGAKNKAVG", "Knock retard (avg)", "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768), newChannel(INSTANCE, "IGAKNK1", "Knock retard cyl 1", "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768), newChannel(INSTANCE, "IGAKNK2", "Knock retard cyl 2", "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768), newChannel(INSTANCE, "IGAKNK3", "Knock retard cyl 3", "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768), newChannel(INSTANCE, "IGAKNK4", "Knock retard cyl 4", "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768), newChannel(INSTANCE, "IGAKNK5", "Knock retard cyl 5", "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768), newChannel(INSTANCE, "IGAKNK6", "Knock retard cyl 6", "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768), newChannel(INSTANCE, "TCO", "Coolant temp", "Temps", "°C", 40.0, 130.0, 0, null, 110.0, 115.0, 192), newChannel(INSTANCE, "TOIL", "Oil temp", "Temps", "°C", 40.0, 150.0, 0, null, 130.0, 140.0, 192), newChannel(INSTANCE, "TIA", "Intake air temp", "Temps", "°C", -20.0, 90.0, 0, null, 60.0, null, 704), newChannel(INSTANCE, "TCOEX", "Radiator outlet temp", "Temps", "°C", 20.0, 130.0, 0, null, null, null, 960), newChannel(INSTANCE, "CAMAVIN", "VANOS intake", "VANOS", "°CRK", 60.0, 156.0, 1, null, null, null, 896), newChannel(INSTANCE, "CAMAVEX", "VANOS exhaust", "VANOS", "°CRK", -156.0, -60.0, 1, null, null, null, 896), newChannel(INSTANCE, "ISAPWMIS", "Idle PWM", "VANOS", "%", 0.0, 100.0, 1, null, null, null, 896), newChannel(INSTANCE, "VB", "Battery voltage", "Inputs", "V", 10.0, 16.0, 2, 12.0, null, null, 768), newChannel(INSTANCE, "DTMLINPUT", "DMTL input", "Inputs", "V", 0.0, 5.0, 3, null, null, null, 896), newChannel(INSTANCE, "FUCINPUT", "Fuel cap input", "Inputs", "V", 0.0, 5.0, 3, null, null, null, 896), newChannel(INSTANCE, "LSDOWNINPUT1", "Downstream O2 B1 input", "Inputs", "V", 0.0, 5.0, 3, null, null, null, 896), newChannel(INSTANCE, "LSDOWNINPUT2", "Downstream O2 B2 input", "Inputs", "V", 0.0, 5.0, 3, null, null, null, 896), newChannel(INSTANCE, "TEGUPINPUT2", "Upstream EGT B2 input", "Inputs", "V", 0.0, 5.0, 3, null, null, null, 896), newChannel(INSTANCE, "TEGDOWNINPUT2", "Downstream EGT B2 input", "Inputs", "V", 0.0, 5.0, 3, null, null, null, 896), newStatusChannel(INSTANCE, "FLSTATE", "Full load"), newStatusChannel(INSTANCE, "PLSTATE", "Part load"), newStatusChannel(INSTANCE, "ISSTATE", "Idle"), newStatusChannel(INSTANCE, "PUCSTATE", "Overrun fuel cut"), newStatusChannel(INSTANCE, "PUSTATE", "Trailing throttle"), newStatusChannel(INSTANCE, "STSTATE", "Engine start"), newStatusChannel(INSTANCE, "CSSTATE", "Clutch"), newStatusChannel(INSTANCE, "BLSSTATE", "Brake"), newStatusChannel(INSTANCE, "ACCINSTATE", "A/C compressor"), newStatusChannel(INSTANCE, "WUPSTATE", "Warm-up"), newStatusChannel(INSTANCE, "CHSTATE", "Cat heating"), newStatusChannel(INSTANCE, "CRUSWISTATE", "Cruise"), newStatusChannel(INSTANCE, "MILSTATE", "Check engine light"), newStatusChannel(INSTANCE, "EMLSTATE", "EML light"), newStatusChannel(INSTANCE, "TENGSTATE", "Overheat light"), newStatusChannel(INSTANCE, "LAMCTRL1", "Closed loop B1"), newStatusChannel(INSTANCE, "LAMCTRL2", "Closed loop B2"), newStatusChannel(INSTANCE, "MISSTATE", "Misfire"), newStatusChannel(INSTANCE, "MISSTATEOFFIV", "Misfire cyl cut"), newStatusChannel(INSTANCE, "VANOSACTIVE", "VANOS active"), newStatusChannel(INSTANCE, "VANOSLIMPHOME", "VANOS limp"), newStatusChannel(INSTANCE, "VIMSTATE", "DISA"), newStatusChannel(INSTANCE, "OBPROTSTATE", "Overboost protection"), newStatusChannel(INSTANCE, "FFERRSTATE", "Flex fuel limp"), newStatusChannel(INSTANCE, "EFSTATE", "Exhaust flap"), newStatusChannel(INSTANCE, "EFPRLYSTATE", "Fuel pump relay"), newStatusChannel(INSTANCE, "BTSSTATE", "Brake light test switch"), newStatusChannel(INSTANCE, "DRISTATE", "Auto trans in gear"), newStatusChannel(INSTANCE, "VANOSPASSIVE", "VANOS passive"), newStatusChannel(INSTANCE, "VANOSREADY", "VANOS ready"), newStatusChannel(INSTANCE, "TQINTVASR", "Torque cut: ASR (traction)"), newStatusChannel(INSTANCE, "TQINTVMSR", "Torque cut: MSR (drag)"), newStatusChannel(INSTANCE, "TQINTVLIMIT", "Torque cut: limit"), newStatusChannel(INSTANCE, "TQINTVGEAR", "Torque cut: gear"), newStatusChannel(INSTANCE, "TQINTVAMT", "Torque cut: AMT")});
        // Each value n drawn from this range yields one timing channel and one knock-retard
        // channel for cylinder n.
        t.b_2 range = new t.d_2(7, 12, 1);
        ArrayList destination = new ArrayList();
        Iterator it = range.iterator();
        while (true) {
            // The loop ends as soon as the iterator's c field reads false; the iterator object
            // itself is cast to t.c_2 to reach that field and nextInt.
            t.c_2 itr = (t.c_2) it;
            if (!itr.c) {
                break;
            }
            int n = itr.nextInt();
            // Each pair copies the settings of the cylinder 1 to 6 entries: timing with range
            // -10..50 and mask 896, and knock with range -10..2, warnLow -2.0 and mask 768.
            e.w_2.x0(e.o.n0(new Channel[] {newChannel(INSTANCE, b.f_2.j("IGA", n), b.f_2.j("Timing cyl ", n), "Ignition", "°", -10.0, 50.0, 1, null, null, null, 896), newChannel(INSTANCE, b.f_2.j("IGAKNK", n), b.f_2.j("Knock retard cyl ", n), "Ignition", "°", -10.0, 2.0, 1, -2.0, null, null, 768)}), destination);
        }
        // Assigned only after the loop has finished, so the field never exposes a partly filled
        // list.
        cylinderChannels = destination;
    }

    /**
     * Decode a live-data frame. Returns an empty map if the frame is too short.
     */
    public static Map decodeFrame(byte[] data, WidebandInput wbInput, WidebandCalibration wbCal, double lambdaTarget) {
        // Only the wideband arguments are checked here; a null data array fails at data.length
        // with a NullPointerException.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wbInput, "wbInput");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(wbCal, "wbCal");
        // The highest index read below is 72 (TEGDOWNINPUT2), so 73 bytes is the shortest frame
        // that can be decoded without an index error.
        if (data.length < 73) return e.a0.a;
        HashMap out = new HashMap(128, 0.75f);
        // Bytes 4 and 5 form one word, and only its low 13 bits are engine speed. For example,
        // bytes 184 and 75 give 75*256+184 = 19384, and 19384 & 8191 = 3000 rpm. The top three
        // bits of byte 5 give the gear on the next line: 75 >> 5 = 2.
        double rpm = (int) readWord(data, 4) & 8191;
        out.put("N", rpm);
        out.put("GEAR", (double) ((data[5] & 255) >> 5));
        out.put("VS", (double) (data[6] & 255));
        out.put("VS_MPH", ((data[6] & 255) * 0.621371));
        // Barometric pressure and the manifold pressure target share one single-byte scale, while
        // MAP comes from a 16-bit word with a finer scale.
        double baro = (data[7] & 255) * 2.1227901184;
        double map = readWord(data, 8) * 0.0082921489;
        double mapReq = (data[62] & 255) * 2.1227901184;
        out.put("AMP", baro);
        out.put("MAP", map);
        out.put("MAPREQ", mapReq);
        // Gauge boost in psi is absolute MAP minus barometric pressure, times 0.145038. For
        // example, 200 kPa MAP at 100 kPa baro gives 100 * 0.145038 = 14.5 psi; below-atmospheric
        // MAP goes negative.
        out.put("BOOST", (map - baro) * 0.145038);
        out.put("BOOST_TGT", (mapReq - baro) * 0.145038);
        // Byte 0 maps to -48 °C. Byte 200 gives 200 * 0.747058824 - 48 = 101.4 °C.
        out.put("TIA", (data[10] & 255) * 0.747058824 - 48);
        out.put("TCO", (data[11] & 255) * 0.747058824 - 48);
        out.put("TOIL", (data[12] & 255) * 0.796078431 - 48);
        out.put("TCOEX", (data[13] & 255) * 0.747058824 - 48);
        // Keeps the low 13 bits of bytes 14 and 15, as for engine speed. The top three bits of
        // byte 15 are read separately as the torque-intervention field further down.
        out.put("TQITQR", (double) ((int) readWord(data, 14) & 8191));
        out.put("MAFTI", readWord(data, 18) * 0.04239);
        out.put("MAFIGA", readWord(data, 20) * 0.04239);
        out.put("MAFIVVT", readWord(data, 22) * 0.04239);
        out.put("MAFMMV", readWord(data, 24) * 0.04239);
        out.put("MAFMES", readWord(data, 26) * 0.04239);
        out.put("MAF", readWord(data, 28) * 0.25);
        // Byte 128 is the zero point: 128 * 0.390625 - 50 = 0 %. Bytes below 128 give negative
        // trims.
        out.put("LAM1", (data[30] & 255) * 0.3906249984 - 50);
        out.put("LAM2", (data[31] & 255) * 0.3906249984 - 50);
        out.put("TIADFAC1", (data[32] & 255) * 0.3906249984 - 50);
        out.put("TIADFAC2", (data[33] & 255) * 0.3906249984 - 50);
        // Word 32768 is the zero point: 32768 * 0.004 - 131.072 = 0 ms.
        out.put("TIADADD1", readWord(data, 34) * 0.004 - 131.072);
        out.put("TIADADD2", readWord(data, 36) * 0.004 - 131.072);
        double tib1 = readWord(data, 38) * 0.0053333333;
        double tib2 = readWord(data, 40) * 0.0053333333;
        out.put("TIBANK1", tib1);
        out.put("TIBANK2", tib2);
        // A plain mean of the two banks, computed from the same values just stored.
        out.put("TIAVG", (tib1 + tib2) / 2.0);
        // Bytes 16 and 17 lie between the torque word and the first load word.
        out.put("ACTIVEVE", readWord(data, 16) * 0.00390625);
        // The value is the longer bank injection time as a percentage of one engine cycle of two
        // revolutions, which lasts 120000/rpm ms. For example, 10 ms at 6000 rpm gives 10 * 6000 /
        // 1200 = 50. The value is passed to n.o.d with bounds 0 and 200.
        out.put("INJDC", n.o.d(Math.max(tib1, tib2) * rpm / 1200.0, 0.0, 200.0));
        out.put("PVS", (data[42] & 255) * 0.46875008);
        out.put("TPS", (data[43] & 255) * 0.46875008);
        // Starts at Double.MAX_VALUE so the first cylinder's value always replaces it. Despite its
        // name, it tracks the smallest knock-retard value, which is the one stored as KNKMIN.
        double ignMin = Double.MAX_VALUE;
        double iga = 0.0;
        double knk = 0.0;
        for (int i = 0; i < 6; i++) {
            // Higher raw bytes mean less advance. For example, byte 160 gives 72 - 60 = 12°.
            double ign = 72.0 + ((data[44 + i] & 255) * -0.375);
            out.put(b.f_2.j("IGA", i + 1), ign);
            iga += ign;
            // Byte 128 is zero retard: 128 * 0.375 - 48 = 0°. Lower bytes give negative (retarded)
            // values.
            double kn = ((data[50 + i] & 255) * 0.375) - 48.0;
            out.put(b.f_2.j("IGAKNK", i + 1), kn);
            knk += kn;
            ignMin = Math.min(ignMin, kn);
        }
        // Both averages divide by a fixed six, matching the loop above, whatever cylinder count
        // the engine has.
        out.put("IGAAVG", iga / 6.0);
        out.put("IGAKNKAVG", knk / 6.0);
        out.put("KNKMIN", ignMin);
        out.put("CAMAVIN", ((data[56] & 255) * 0.375) + 60.0);
        // Mirrors the intake scale in the negative direction: byte 0 gives -60 and byte 255 gives
        // -155.625, inside the channel's -156..-60 range.
        out.put("CAMAVEX", ((data[57] & 255) * -0.375) - 60.0);
        out.put("ISAPWMIS", (data[58] & 255) * 0.3906251008);
        out.put("BCDC", readWord(data, 60) * 0.016);
        out.put("VB", (data[63] & 255) * 0.10196078);
        out.put("RONADFAC", (data[64] & 255) / 2.55);
        out.put("FFBLEND", (data[65] & 255) * 0.39215686);
        out.put("AFTARGET", (data[66] & 255) * 0.1);
        // 0.01953125 is 5/256, so byte 255 reads 4.98 V and these inputs stay below the 5 V
        // channel maximum.
        out.put("LSDOWNINPUT1", (data[67] & 255) * 0.01953125);
        out.put("LSDOWNINPUT2", (data[68] & 255) * 0.01953125);
        out.put("DTMLINPUT", (data[69] & 255) * 0.01953125);
        out.put("FUCINPUT", (data[70] & 255) * 0.01953125);
        out.put("TEGUPINPUT2", (data[71] & 255) * 0.01953125);
        out.put("TEGDOWNINPUT2", (data[72] & 255) * 0.01953125);
        // The selected input must already be in the map, so this block has to stay after the input
        // channels are decoded. An id with no entry is treated as 0 V. With NONE, AFR and LAMBDA
        // are left out of the map entirely.
        if (wbInput != WidebandInput.NONE) {
            Double v = (Double) out.get(wbInput.getChannelId());
            double afr = wbCal.afrFromVoltage(v != null ? v.doubleValue() : 0.0);
            out.put("AFR", afr);
            // This is double division, so a lambdaTarget of 0 gives an infinite or NaN lambda
            // rather than an exception.
            out.put("LAMBDA", afr / lambdaTarget);
        }
        // Some masks cover more than one bit, so each expected value picks one state of a
        // multi-bit field. Bits 1 and 2 of byte 0 give idle (2), part load (4) or full load (6),
        // and 0 sets none of them. For example, byte 0 = 70 gives 70 & 6 = 6, so only FLSTATE is
        // set, and 70 & 64 also sets BLSSTATE.
        out.put("STSTATE", setFlag(0, 1, 1, data));
        out.put("ISSTATE", setFlag(0, 6, 2, data));
        out.put("PLSTATE", setFlag(0, 6, 4, data));
        out.put("FLSTATE", setFlag(0, 6, 6, data));
        out.put("PUSTATE", setFlag(0, 8, 8, data));
        out.put("PUCSTATE", setFlag(0, 16, 16, data));
        out.put("BLSSTATE", setFlag(0, 64, 64, data));
        out.put("CSSTATE", setFlag(0, 128, 128, data));
        out.put("BTSSTATE", setFlag(0, 32, 32, data));
        out.put("DRISTATE", setFlag(1, 2, 2, data));
        // Bits 0 and 1 of byte 2 form one field: 0 passive, 1 ready, 2 active, 3 limp. Every value
        // of the field matches exactly one of these four flags.
        out.put("VANOSPASSIVE", setFlag(2, 3, 0, data));
        out.put("VANOSREADY", setFlag(2, 3, 1, data));
        // The top three bits of byte 15 hold a single torque-intervention code. The values 0, 160
        // and 192 set none of the five flags.
        out.put("TQINTVASR", setFlag(15, 224, 32, data));
        out.put("TQINTVMSR", setFlag(15, 224, 64, data));
        out.put("TQINTVLIMIT", setFlag(15, 224, 96, data));
        out.put("TQINTVGEAR", setFlag(15, 224, 128, data));
        out.put("TQINTVAMT", setFlag(15, 224, 224, data));
        out.put("ACCINSTATE", setFlag(1, 1, 1, data));
        out.put("WUPSTATE", setFlag(1, 4, 4, data));
        out.put("CHSTATE", setFlag(1, 8, 8, data));
        out.put("CRUSWISTATE", setFlag(1, 16, 16, data));
        out.put("MILSTATE", setFlag(1, 32, 32, data));
        out.put("EMLSTATE", setFlag(1, 64, 64, data));
        out.put("TENGSTATE", setFlag(1, 128, 128, data));
        out.put("VANOSACTIVE", setFlag(2, 3, 2, data));
        out.put("VANOSLIMPHOME", setFlag(2, 3, 3, data));
        out.put("LAMCTRL1", setFlag(2, 4, 4, data));
        out.put("LAMCTRL2", setFlag(2, 8, 8, data));
        out.put("MISSTATE", setFlag(2, 16, 16, data));
        out.put("MISSTATEOFFIV", setFlag(2, 32, 32, data));
        out.put("EFPRLYSTATE", setFlag(2, 64, 64, data));
        out.put("EFSTATE", setFlag(2, 128, 128, data));
        out.put("VIMSTATE", setFlag(3, 1, 1, data));
        out.put("FFERRSTATE", setFlag(3, 2, 2, data));
        out.put("OBPROTSTATE", setFlag(3, 4, 4, data));
        return out;
    }

    /** 1.0 when the masked byte equals the expected value, else 0.0. */
    public static final double setFlag(int byteIdx, int mask, int expected, byte[] data) {
        // Does no bounds check of its own. decodeFrame only calls it after the 73-byte length
        // check, with indices up to 15.
        if ((data[byteIdx] & mask) == expected) {
            return 1.0;
        }
        return 0.0;
    }

    /** Little-endian unsigned 16-bit word at the given offset. */
    public static final double readWord(byte[] d, int at) {
        // The low byte comes first. For example, bytes 0x34 and 0x12 give 0x1234 = 4660, and the
        // result always lies in 0..65535.
        return (d[at] & 255) | ((d[at + 1] & 255) << 8);
    }

    /** Set bits in mask reset the matching argument to its default (0 decimals or no limit). */
    public static Channel newChannel(ColumnRules owner, String id, String label, String group, String unit, double min, double max, int decimals, Double warnLow, Double warnHigh, Double alarmHigh, int mask) {
        // Bit 64 forces 0 decimals, 128 clears warnLow, 256 clears warnHigh and 512 clears
        // alarmHigh. For example, 192 clears warnLow and forces 0 decimals, but keeps the 110 and
        // 115 limits on coolant temperature. The Channel is always built with false and 1024,
        // whatever mask was given.
        if ((mask & 64) != 0) decimals = 0;
        if ((mask & 128) != 0) warnLow = null;
        if ((mask & 256) != 0) warnHigh = null;
        if ((mask & 512) != 0) alarmHigh = null;
        return new Channel(id, label, group, unit, min, max, decimals, warnLow, warnHigh, alarmHigh, false, 1024);
    }

    /**
     * Skips newChannel, so no mask reset applies here. The 0..1 range matches the 0.0 and 1.0
     * values setFlag produces for these ids, and every status channel shares the "Status" group.
     */
    public static Channel newStatusChannel(ColumnRules owner, String id, String label) {
        return new Channel(id, label, "Status", "", 0.0, 1.0, 0, null, null, null, true, 960);
    }
}
