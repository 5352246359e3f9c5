/*
 * Keeps a fixed catalog of 21 signal definitions and looks one up by id. Every id in the catalog
 * is distinct, so find returns at most one definition.
 */
package com.zalrelia.core;

import java.util.Iterator;
import java.util.List;

/**
 * The signals that can be logged or viewed, each with its id, short
 * label and description.
 */
public abstract class LogSignals {
    /**
     * An id is a short code and need not match its label: AFRTGT shows as AFR TARGET, and BCDC
     * shows as WASTEGATE.
     */
    public static final List<SignalDef> catalog = e.o.n0(new SignalDef[]{new SignalDef("BOOST", "BOOST", "Boost (vacuum below zero)"), new SignalDef("AFR", "AFR", "Wideband air / fuel ratio"), new SignalDef("AFRTGT", "AFR TARGET", "The AFR the DME is aiming for"), new SignalDef("OIL", "OIL TEMP", "Oil temperature"), new SignalDef("COOLANT", "COOLANT", "Coolant temperature"), new SignalDef("IAT", "IAT", "Intake air temperature"), new SignalDef("SPEED", "SPEED", "Road speed"), new SignalDef("TIMING", "TIMING", "Ignition timing"), new SignalDef("KNOCK", "KNOCK", "Timing pulled for knock"), new SignalDef("INJDC", "INJ DUTY", "Injector duty cycle"), new SignalDef("INJMS", "INJ TIME", "Injection time"), new SignalDef("MAP", "MANIFOLD", "Manifold pressure (absolute)"), new SignalDef("LOAD", "LOAD", "Engine load (air mass per stroke)"), new SignalDef("TORQUE", "TORQUE", "Engine torque the DME works out"), new SignalDef("TRIM", "FUEL TRIM", "Short term fuel trim"), new SignalDef("TPS", "THROTTLE", "Pedal / throttle"), new SignalDef("PEDAL", "PEDAL", "Accelerator pedal"), new SignalDef("BCDC", "WASTEGATE", "Boost control duty"), new SignalDef("VOLTS", "VOLTS", "Battery voltage"), new SignalDef("VANOSIN", "VANOS IN", "Intake cam position"), new SignalDef("VANOSEX", "VANOS EX", "Exhaust cam position")});

    /**
     * Scans the catalog in order and returns the first definition whose id equals str exactly, or
     * null when none does; the match is case-sensitive, so find("AFR") returns the wideband entry
     * while find("afr") returns null. A null id fails the parameter check before the scan.
     */
    public static SignalDef find(String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "id");
        Iterator it = catalog.iterator();
        Object obj;
        do {
            if (!it.hasNext()) {
                return null;
            }
            obj = it.next();
        } while (!((SignalDef) obj).id.equals(str));
        return (SignalDef) obj;
    }
}
