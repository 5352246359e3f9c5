/*
 * Builds, once at class initialisation, a fixed catalogue of sensor definitions and the set of ECU
 * id strings they cover. Each Sensor gets an id, a display name, a group, a unit, a formula string
 * in x and several numeric arguments, plus a table built from Pairs that ties each ECU id string
 * to a hex value. The static block gathers every definition into one array and passes it to
 * e.r_2.o0 to produce the public sensors list. It then collects the keys of each listed sensor's
 * addresses into ecuIds. The class is abstract and has only static members, so callers read its
 * fields directly.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Suppresses every compiler warning for the class, including any raised inside the large static
 * initialiser.
 */
@SuppressWarnings("all")
public abstract class Owner {

    /**
     * Assigned once, by the static block below, from the full array of definitions; being static
     * final, it is set before any other class can read it.
     */
    public static final List<Sensor> sensors;

    /**
     * Built from the keys of each listed sensor's addresses. An id that only a few entries list,
     * such as 7511570, still reaches this set through those entries.
     */
    public static final Set<String> ecuIds;

    static {
        // Engine
        Sensor P8 = new Sensor("P8", "Engine Speed", "Engine", "RPM", "x", 2, 0, 10000, 0, e.e0.q0(
                Pairs.of("7519308", 0x00E0E4),
                Pairs.of("7545150", 0x00E0E4),
                Pairs.of("7551615", 0x00E0E4)));

        // Compile the sensor item (VSS Sensors)
        Sensor P9 = new Sensor("P9", "Vehicle Speed", "Engine", "km/h", "x", 1, 0, 300, 0, e.e0.q0(
                Pairs.of("7519308", 0x040463),
                Pairs.of("7545150", 0x040463),
                Pairs.of("7551615", 0x04047F)));

        // Compile the sensor item (APP sensors)
        Sensor P96 = new Sensor("P96", "Accelerator Position", "Throttle", "°TPS", "0.0018310547*x", 2, 0, 120, 1, e.e0.q0(
                Pairs.of("7519308", 0x00E348),
                Pairs.of("7545150", 0x00E348),
                Pairs.of("7551615", 0x00E34A)));

        // The formula string is written in x; read as an expression, a raw value of 10000 gives
        // 0.0073*10000 = 73 in the stated unit.
        Sensor P13 = new Sensor("P13", "Throttle Position", "Throttle", "°TPS", "0.0073*x", 2, 0, 120, 1, e.e0.q0(
                Pairs.of("7519308", 0x00E14C),
                Pairs.of("7545150", 0x00E14C),
                Pairs.of("7551615", 0x00E14C)));

        // MAF sensors
        Sensor P12 = new Sensor("P12", "Mass Airflow", "Air", "kg/h", "x*0.25", 2, 0, 65, 2, e.e0.q0(
                Pairs.of("7519308", 0x00E32C),
                Pairs.of("7545150", 0x00E32C),
                Pairs.of("7551615", 0x00E32E)));

        // Voltage channels share the x*0.00488 scale: a raw 1024 gives about 4.997 VDC, matching
        // the 0 and 5 among the numeric arguments.
        Sensor P18 = new Sensor("P18", "Mass Airflow Volts", "Air", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x000006),
                Pairs.of("7545150", 0x000006),
                Pairs.of("7551615", 0x000006)));

        // x*0.747-48 maps a raw 100 to 74.7-48 = 26.7 °C. The numeric arguments here are -50 and
        // 150, while coolant and oil below use -20 and 60.
        Sensor P11 = new Sensor("P11", "Intake Air Temperature", "Temps", "°C", "x*0.747-48", 1, -50, 150, 1, e.e0.q0(
                Pairs.of("7519308", 0x040422),
                Pairs.of("7545150", 0x040422),
                Pairs.of("7551615", 0x040432)));

        // Uses the same -48 offset as intake air but a factor of 0.75, so a raw 100 gives 27 °C
        // rather than 26.7.
        Sensor P2 = new Sensor("P2", "Coolant Temperature", "Temps", "°C", "x*0.75-48", 1, -20, 60, 1, e.e0.q0(
                Pairs.of("7519308", 0x040423),
                Pairs.of("7545150", 0x040423),
                Pairs.of("7551615", 0x040433)));

        // The factor 0.79607843 on the same -48 offset turns a raw 100 into about 31.6 °C.
        Sensor P4 = new Sensor("P4", "Oil Temperature", "Temps", "°C", "x*0.79607843-48", 1, -20, 60, 1, e.e0.q0(
                Pairs.of("7519308", 0x04041F),
                Pairs.of("7545150", 0x04041F),
                Pairs.of("7551615", 0x04042F)));

        // The angle falls as x rises: raw 160 gives -60+72 = 12 ° CRK, and raw 192 gives 0.
        Sensor P10 = new Sensor("P10", "Ignition Angle - Cyl 1", "Ignition", "° CRK", "-0.375*x+72", 1, -20, 50, 1, e.e0.q0(
                Pairs.of("7519308", 0x00FBAB),
                Pairs.of("7545150", 0x00FBAB),
                Pairs.of("7551615", 0x00FBAB)));

        // The six cylinder entries share formula and arguments and differ only in their hex value.
        // Those values do not rise with the cylinder number, so each must stay paired with its own
        // cylinder.
        Sensor P112 = new Sensor("P112", "Ignition Angle - Cyl 2", "Ignition", "° CRK", "-0.375*x+72", 1, -20, 50, 1, e.e0.q0(
                Pairs.of("7519308", 0x00FBAF),
                Pairs.of("7545150", 0x00FBAF),
                Pairs.of("7551615", 0x00FBAF)));

        Sensor P113 = new Sensor("P113", "Ignition Angle - Cyl 3", "Ignition", "° CRK", "-0.375*x+72", 1, -20, 50, 1, e.e0.q0(
                Pairs.of("7519308", 0x00FBAD),
                Pairs.of("7545150", 0x00FBAD),
                Pairs.of("7551615", 0x00FBAD)));

        Sensor P114 = new Sensor("P114", "Ignition Angle - Cyl 4", "Ignition", "° CRK", "-0.375*x+72", 1, -20, 50, 1, e.e0.q0(
                Pairs.of("7519308", 0x00FBB0),
                Pairs.of("7545150", 0x00FBB0),
                Pairs.of("7551615", 0x00FBB0)));

        Sensor P115 = new Sensor("P115", "Ignition Angle - Cyl 5", "Ignition", "° CRK", "-0.375*x+72", 1, -20, 50, 1, e.e0.q0(
                Pairs.of("7519308", 0x00FBAC),
                Pairs.of("7545150", 0x00FBAC),
                Pairs.of("7551615", 0x00FBAC)));

        Sensor P116 = new Sensor("P116", "Ignition Angle - Cyl 6", "Ignition", "° CRK", "-0.375*x+72", 1, -20, 50, 1, e.e0.q0(
                Pairs.of("7519308", 0x00FBAE),
                Pairs.of("7545150", 0x00FBAE),
                Pairs.of("7551615", 0x00FBAE)));

        // 0.0053333333*x turns a raw 1500 into 8.0 ms.
        Sensor P99 = new Sensor("P99", "Fuel Injector Pulse Width", "Fuel", "ms", "0.0053333333*x", 2, 0, 40, 3, e.e0.q0(
                Pairs.of("7519308", 0x040D72),
                Pairs.of("7545150", 0x040D72),
                Pairs.of("7551615", 0x040DAA)));

        // x*0.3745+60 turns a raw 100 into 37.45+60 = 97.45 ° CRK, between the 60 and 130
        // arguments.
        Sensor E11 = new Sensor("E11", "VANOS Intake", "VANOS", "° CRK", "x*0.3745+60", 1, 60, 130, 2, e.e0.q0(
                Pairs.of("7519308", 0x040940),
                Pairs.of("7545150", 0x040940),
                Pairs.of("7551615", 0x040972)));

        // Negates both the factor and the offset of the intake formula, so a raw 100 gives
        // -37.45-60 = -97.45.
        Sensor E12 = new Sensor("E12", "VANOS Exhaust", "VANOS", "° CRK", "x*-0.3745-60", 1, 60, 130, 2, e.e0.q0(
                Pairs.of("7519308", 0x040AEE),
                Pairs.of("7545150", 0x040AEE),
                Pairs.of("7551615", 0x040AE0)));

        // Compile the sensor item (Battery Sensor)
        Sensor P17 = new Sensor("P17", "Battery Voltage", "Electrical", "VDC", "x*0.025", 2, 0, 25, 1, e.e0.q0(
                Pairs.of("7511570", 0x000007),
                Pairs.of("7519308", 0x000007),
                Pairs.of("7545150", 0x000007),
                Pairs.of("7551615", 0x000007)));

        // Mid-scale raw 32768 maps to 50-50 = 0 %. Raw 0 maps to -50 % and raw 65535 to about
        // +49.998 %, inside the -50 and 50 arguments.
        Sensor E13 = new Sensor("E13", "Lambda Integrator - Bank 1", "Fuel", "%", "(0.0015258789*x)-50", 2, -50, 50, 2, e.e0.q0(
                Pairs.of("7519308", 0x040C4E),
                Pairs.of("7545150", 0x040C4E),
                Pairs.of("7551615", 0x040C72)));

        Sensor E14 = new Sensor("E14", "Lambda Integrator - Bank 2", "Fuel", "%", "(0.0015258789*x)-50", 2, -50, 50, 2, e.e0.q0(
                Pairs.of("7519308", 0x040D9E),
                Pairs.of("7545150", 0x040D9E),
                Pairs.of("7551615", 0x040DE0)));

        // x*0.0212 turns a raw 65535 into about 1389.3, which matches the 1389 argument.
        Sensor E2 = new Sensor("E2", "Engine Load", "Air", "mg/stroke", "x*0.0212", 2, 0, 1389, 2, e.e0.q0(
                Pairs.of("7519308", 0x00E32E),
                Pairs.of("7545150", 0x00E32E),
                Pairs.of("7551615", 0x00E330)));

        // Shares the E2 formula and bounds, so both load readings come out on one scale.
        Sensor E233 = new Sensor("E233", "Filtered Load", "Air", "mg/stroke", "x*0.0212", 2, 0, 1389, 2, e.e0.q0(
                Pairs.of("7519308", 0x00E338),
                Pairs.of("7545150", 0x00E338),
                Pairs.of("7551615", 0x00E33A)));

        // x*0.082921489 turns a raw 12060 into about 1000 hPa.
        Sensor E234 = new Sensor("E234", "Calculated MAP", "Air", "hPa", "x*0.082921489", 2, 0, 2000, 2, e.e0.q0(
                Pairs.of("7519308", 0x040F64),
                Pairs.of("7545150", 0x040F64),
                Pairs.of("7551615", 0x040FD6)));

        // The formula x leaves the raw value unchanged; the bounds passed are 0 and 6.
        Sensor E218 = new Sensor("E218", "Gear", "Engine", "#", "x", 1, 0, 6, 0, e.e0.q0(
                Pairs.of("7519308", 0x0401A7),
                Pairs.of("7545150", 0x0401A7),
                Pairs.of("7551615", 0x0401AC)));

        //Knock
        Sensor E27 = new Sensor("E27", "Knock", "Ignition", "° Cor", "(x-128)*0.375", 1, 0, 1000, 2, e.e0.q0(
                Pairs.of("7519308", 0x00FB6E),
                Pairs.of("7545150", 0x00FB6E),
                Pairs.of("7551615", 0x00FB6E)));

        //Knock Controller Voltages
        Sensor E127 = new Sensor("E127", "Knock Sensor 1 Volts", "Ignition", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x000017),
                Pairs.of("7519308", 0x000017),
                Pairs.of("7545150", 0x000017),
                Pairs.of("7551615", 0x000017)));
        // Like most voltage channels, this entry also lists 7511570, which the speed, temperature
        // and ignition entries do not.
        Sensor E128 = new Sensor("E128", "Knock Sensor 2 Volts", "Ignition", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x000018),
                Pairs.of("7519308", 0x000018),
                Pairs.of("7545150", 0x000018),
                Pairs.of("7551615", 0x000018)));

        // Compile the sensor item (Lambda MULtiadd values)
        Sensor E21 = new Sensor("E21", "Lambda Multiplicative Adaptation - Bank 1", "Fuel", "%", "(x-32768)*100/65536", 2, -32, 32, 2, e.e0.q0(
                Pairs.of("7519308", 0x040C50),
                Pairs.of("7545150", 0x040C50),
                Pairs.of("7551615", 0x040C82)));

        // (x-32768)*100/65536 turns a raw 34406 into 1638*100/65536 ≈ 2.5 %, and a raw 32768 into
        // 0.
        Sensor E22 = new Sensor("E22", "Lambda Multiplicative Adaptation - Bank 2", "Fuel", "%", "(x-32768)*100/65536", 2, -32, 32, 2, e.e0.q0(
                Pairs.of("7519308", 0x040DAE),
                Pairs.of("7545150", 0x040DAE),
                Pairs.of("7551615", 0x040DF0)));

        // Sensor volts
        Sensor E1229 = new Sensor("E1229", "Front O2 - Bank 1 Volts", "Fuel", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x000001),
                Pairs.of("7519308", 0x000001),
                Pairs.of("7545150", 0x000001),
                Pairs.of("7551615", 0x000001)));

        // The front and rear O2 entries each use one value for all four ids, and differ from one
        // another only by bank.
        Sensor E1330 = new Sensor("E1330", "Front O2 - Bank 2 Volts", "Fuel", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x000002),
                Pairs.of("7519308", 0x000002),
                Pairs.of("7545150", 0x000002),
                Pairs.of("7551615", 0x000002)));

        Sensor E129 = new Sensor("E129", "Rear O2 - Bank 1 Volts", "Fuel", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x000019),
                Pairs.of("7519308", 0x000019),
                Pairs.of("7545150", 0x000019),
                Pairs.of("7551615", 0x000019)));

        Sensor E130 = new Sensor("E130", "Rear O2 - Bank 2 Volts", "Fuel", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x00001A),
                Pairs.of("7519308", 0x00001A),
                Pairs.of("7545150", 0x00001A),
                Pairs.of("7551615", 0x00001A)));

        // For 7551615 this entry lists 0x00E556, while the other two ids share 0x00E54C.
        Sensor E131 = new Sensor("E131", "DTML Volts", "Inputs", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x00E54C),
                Pairs.of("7545150", 0x00E54C),
                Pairs.of("7551615", 0x00E556)));

        // This is the only formula here that calls a named function, BitWise(1023, x, 1). It also
        // passes 3 as its last number, where the neighbouring voltage entries pass 2.
        Sensor E133 = new Sensor("E133", "SAF Volts", "Inputs", "VDC", "BitWise(1023, x, 1)*0.00488", 2, 0, 5, 3, e.e0.q0(
                Pairs.of("7519308", 0x00E526),
                Pairs.of("7545150", 0x00E526),
                Pairs.of("7551615", 0x00E530)));

        Sensor E132 = new Sensor("E132", "Fuel Cap Volts", "Inputs", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x00E54E),
                Pairs.of("7545150", 0x00E54E),
                Pairs.of("7551615", 0x00E558)));

        // x*100/65536 turns a raw 32768 into 50 %.
        Sensor E24 = new Sensor("E24", "RON Fuel Quality", "Fuel", "%", "x*100/65536", 2, 0, 100, 2, e.e0.q0(
                Pairs.of("7519308", 0x00E302),
                Pairs.of("7545150", 0x00E302),
                Pairs.of("7551615", 0x00E304)));

        // (x-32768)*.004 turns a raw 33018 into 250*0.004 = 1.0 ms, and a raw 32768 into 0.
        Sensor E19 = new Sensor("E19", "Lambda Additive Adaptation - Bank 1", "Fuel", "ms", "(x-32768)*.004", 2, -5, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x040C4A),
                Pairs.of("7545150", 0x040C4A),
                Pairs.of("7551615", 0x040C7C)));

        Sensor E20 = new Sensor("E20", "Lambda Additive Adaptation - Bank 2", "Fuel", "ms", "(x-32768)*.004", 2, -5, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x040DA8),
                Pairs.of("7545150", 0x040DA8),
                Pairs.of("7551615", 0x040DEA)));

        // Compile the sensor item （Atmospheric Pressure）
        Sensor P24 = new Sensor("P24", "Atmospheric Pressure", "Air", "inHg", "x*0.002455432", 2, -40, 60, 2, e.e0.q0(
                Pairs.of("7519308", 0x0404A6),
                Pairs.of("7545150", 0x0404A6),
                Pairs.of("7551615", 0x0404C8)));

        // The local name starts with BLE, but only the string E103 reaches the Sensor. The local
        // name serves only to list the entry in the array below.
        Sensor BLE103 = new Sensor("E103", "Engine Coolant Temperature Sensor", "Sensor volts", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x00E53A),
                Pairs.of("7545150", 0x00E53A),
                Pairs.of("7551615", 0x00E544)));

        // Lists 7511570 with the same value as 7551615, while 7519308 and 7545150 share a
        // different one.
        Sensor BLE105 = new Sensor("E105", "Oil Temperature Sensor Volts", "Sensor volts", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x00E542),
                Pairs.of("7519308", 0x00E538),
                Pairs.of("7545150", 0x00E538),
                Pairs.of("7551615", 0x00E542)));

        Sensor BLE101 = new Sensor("E101", "STATUS_LS_VKAT_SIGNAL_1", "Sensor volts", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x000001),
                Pairs.of("7545150", 0x000001),
                Pairs.of("7551615", 0x000001)));

        Sensor BLE102 = new Sensor("E102", "STATUS_LS_VKAT_SIGNAL_2", "Sensor volts", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x000002),
                Pairs.of("7545150", 0x000002),
                Pairs.of("7551615", 0x000002)));

        Sensor BLE100 = new Sensor("E100", "Air Intake Temperature Sensor", "Sensor volts", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7519308", 0x00E536),
                Pairs.of("7545150", 0x00E536),
                Pairs.of("7551615", 0x00E540)));

        // Uses the battery-voltage scale x*0.025 instead of x*0.00488, so a raw 400 gives 10.0
        // VDC, within its 0 and 20 arguments.
        Sensor BLE108 = new Sensor("E108", "Accelerator Pedal Request Volts", "Sensor volts", "VDC", "x*0.025", 2, 0, 20, 1, e.e0.q0(
                Pairs.of("7511570", 0x000008),
                Pairs.of("7519308", 0x000008),
                Pairs.of("7545150", 0x000008),
                Pairs.of("7551615", 0x000008)));

        Sensor BLE109 = new Sensor("E109", "Accelerator Pedal Plausibility Volts", "Sensor volts", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x000009),
                Pairs.of("7519308", 0x000009),
                Pairs.of("7545150", 0x000009),
                Pairs.of("7551615", 0x000009)));

        // Passes the id P19 despite its BLE19 name; BLE110 below passes P110 in the same way.
        Sensor BLE19 = new Sensor("P19", "Throttle Position Volts", "Sensor volts", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x00000A),
                Pairs.of("7519308", 0x00000A),
                Pairs.of("7545150", 0x00000A),
                Pairs.of("7551615", 0x00000A)));

        Sensor BLE110 = new Sensor("P110", "Throttle Plausibility Volts", "Sensor volts", "VDC", "x*0.00488", 2, 0, 5, 2, e.e0.q0(
                Pairs.of("7511570", 0x00000B),
                Pairs.of("7519308", 0x00000B),
                Pairs.of("7545150", 0x00000B),
                Pairs.of("7551615", 0x00000B)));

        // The three EGT entries build their table with e.e0.p0 from a single pair for 7551615. The
        // other entries use e.e0.q0 with three or four pairs.
        Sensor BLE441 = new Sensor("E441", "EGT Sensor Input - Bank 1", "Sensor volts", "VDC", "x*(5/1024)", 2, -32, 32, 2, e.e0.p0(
                Pairs.of("7551615", 0x00E546)));

        Sensor BLE442 = new Sensor("E442", "EGT Sensor Input - Bank 2", "Sensor volts", "VDC", "x*(5/1024)", 2, -32, 32, 2, e.e0.p0(
                Pairs.of("7551615", 0x00E548)));

        Sensor BLE443 = new Sensor("E443", "EGT Sensor Input - Bank 2 Rear", "Sensor volts", "VDC", "x*(5/1024)", 2, -32, 32, 2, e.e0.p0(
                Pairs.of("7551615", 0x00E54C)));

        // Only sensors placed in this array reach sensors and, through it, ecuIds; a Sensor built
        // above but left out of the array is dropped. The BLE entries appear here in a different
        // order from their declarations.
        Sensor[] all = new Sensor[]{
                P8,
                P9,
                P96,
                P13,
                P12, P18,
                P11, P2, P4,
                P10, P112, P113, P114, P115, P116,
                P99,
                E11,
                E12,
                P17,
                E13, E14,
                E2, E233, E234,
                E218,
                E27,
                E127, E128,
                E21, E22,
                E1229, E1330,
                E129, E130,
                E131, E133, E132,
                E24,
                E19, E20,
                P24,
                BLE100, BLE101, BLE102, BLE103, BLE105, BLE108, BLE109, BLE19, BLE110, BLE441, BLE442, BLE443
        };

        // sensors holds whatever e.r_2.o0 returns for the array, and the id loop below walks that
        // list, not the array itself.
        sensors = e.r_2.o0(all);

        // Get the set of ecu ids
        List<String> ecuIds0 = new ArrayList<>();
        // Must come after sensors is assigned, because the loop reads that field.
        for(Sensor sensor : sensors) {
            // Each sensor's address key set goes, together with the one shared list ecuIds0, to
            // e.w_2.x0, so the keys of every sensor are handled against a single accumulator.
            e.w_2.x0(sensor.addresses.keySet(), ecuIds0);
        }
        // ecuIds has to be assigned here, inside the static block. Java initialises static members
        // in source order, and MS43_PART_NUMBERS below reads ecuIds; reading the blank final
        // before this point would not compile.
        ecuIds = e.q_2.g1(ecuIds0);
    }

    /** The MS43 part numbers this catalog has addresses for; the same set as ecuIds. */
    public static final Set<String> MS43_PART_NUMBERS = ecuIds;
}
