package com.zalrelia.core;

import e.ArraysKt;
import e.SetsKt;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import p.Function1;
import q.ObjectRef;
import w.StringsKt;
import w.StringsKt__StringsJVMKt;

/**
 * Reads the EWS pairing status from the DME and turns fault codes,
 * answers or failures into a report.
 */
public final class showLicenseDialog {
    /**
     * Shared instance; the class keeps no state of its own.
     */
    public static final showLicenseDialog INSTANCE = new showLicenseDialog();
    public static final Set EXTRA_CODES = SetsKt.setOf(new Integer[]{73, 6});

    /**
     * Reads the EWS status byte (SID 0x21, local id [localId]). Returns null
     * when there is no usable answer; a refusal is logged, any other failure
     * is kept in [error] unless an earlier one is already there.
     */
    public static Integer readStatus(DmeFlashSession session, Function1 log, ObjectRef error, int localId) {
        try {
            if (false) {
                throw (KwpRefused) null;
            }
            byte[] reply = DmeSession2.requestWithDefaults(session.kwp, "read the EWS status", new int[]{33, localId}, 0L, 0L, 12);
            // A reply shorter than three bytes gives null here, so the method returns null without
            // recording an error.
            Byte value = ArraysKt.getOrNull(reply, 2);
            if (value != null) {
                // Mask to 0..255: a raw byte of -1 (0xFF) becomes 255, not -1.
                return Integer.valueOf(value.byteValue() & 255);
            }
        } catch (KwpRefused e) {
            log.invoke("EWS status: " + e.getMessage());
        } catch (Exception e2) {
            // Keeping the first failure means a later read can't overwrite its cause.
            Exception exc = (Exception) error.element;
            if (exc == null) {
                exc = e2;
            }
            error.element = exc;
        }
        return null;
    }

    /** Summary line for an unclear answer; [note] is the plain reason. */
    public static String unknownReason(String note) {
        return "? Couldn't tell (" + note + ")";
    }

    /**
     * Status from the DME's fault memory: a present fault 209 means not
     * paired, a present fault 128 means an EWS wire fault; stored ones alone
     * leave the status unknown.
     */
    public static StatusReport fromFaults(ArrayList faults, ArrayList evidence) {
        // Both lists hold stored and present entries. The checks below rank them: present 209,
        // present 128, stored 209, stored 128.
        ArrayList codeFaults = new ArrayList();
        Iterator iterator = faults.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            Fault fault = (Fault) element;
            if (fault.raw == 209) {
                codeFaults.add(element);
            }
        }
        ArrayList wireFaults = new ArrayList();
        Iterator iterator2 = faults.iterator();
        while (iterator2.hasNext()) {
            Object element = iterator2.next();
            Fault fault = (Fault) element;
            if (fault.raw == 128) {
                wireFaults.add(element);
            }
        }
        // A present code fault wins over any wire fault, so the order of these loops matters.
        for (Object element : codeFaults) {
            if (((Fault) element).present) {
                return new StatusReport(EwsStatus.Pairing.NOT_PAIRED, "✘ Not paired: run EWS sync", "DME rejects the EWS code (fault 209).", evidence, null);
            }
        }
        for (Object element : wireFaults) {
            if (((Fault) element).present) {
                return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("EWS wire fault"), "DME can't hear the EWS box (fault 128).", evidence, null);
            }
        }
        // Reached only when no matching fault is present, so these lists hold stored entries only.
        if (!codeFaults.isEmpty()) {
            return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("old EWS fault stored"), "Clear codes, key off 10 s, on, check again.", evidence, null);
        }
        if (!wireFaults.isEmpty()) {
            return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("old EWS wire fault"), "Clear codes, key off 10 s, on, check again.", evidence, null);
        }
        // This is also the result for an empty fault list.
        return new StatusReport(EwsStatus.Pairing.NO_EWS_FAULTS, "ℹ No EWS faults in the DME", "To be sure: key off 10 s, on, check again.", evidence, null);
    }

    /**
     * Turns a failed read into an UNKNOWN report whose summary says why in
     * plain words; the raw exception text is never shown.
     */
    public static StatusReport fromException(Exception e, List evidence) {
        // A null message becomes empty, so only the type checks can match it.
        String msg = e.getMessage() != null ? e.getMessage() : "";
        // Checks run in this order, and a refusal wins over the text checks. Only "busy" ignores
        // case.
        String note = e instanceof EwsStatus.Blocked ? "blocked a non-read request" : ((e instanceof KwpRefused) || StringsKt.contains(msg, "said no", false)) ? "DME said no" : StringsKt.contains(msg, "right now", false) ? "engine running?" : StringsKt.contains(msg, "busy", true) ? "busy, try again" : "no answer from the DME";
        // Only the plain no-answer case gets the cable hint. Every other reason gets none.
        return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason(note), !note.equals("no answer from the DME") ? null : "Key ON, engine OFF, check the cable.", evidence, null);
    }

    /**
     * Status from the DME's answers: [status] is the EWS status byte and
     * [lock] the lock byte, of which only 0 and 1 are taken as answers.
     */
    public static StatusReport fromAnswers(Integer lock, Integer status, ArrayList evidence) {
        // A lock of, say, 2 is dropped, so status 0 with it reports the lock as not read.
        if (lock != null && lock.intValue() != 0 && lock.intValue() != 1) {
            lock = null;
        }
        // Codes 1, 7 and 33 mean not paired whatever the lock says.
        if (status != null) {
            int code = status.intValue();
            if (code == 1) {
                return new StatusReport(EwsStatus.Pairing.NOT_PAIRED, "✘ Not paired: run EWS sync", "DME didn't accept the EWS start value.", evidence, null);
            }
            if (code == 7) {
                return new StatusReport(EwsStatus.Pairing.NOT_PAIRED, "✘ Not paired: run EWS sync", "No start value in the DME.", evidence, null);
            }
            if (code == 33) {
                return new StatusReport(EwsStatus.Pairing.NOT_PAIRED, "✘ Not paired: run EWS sync", "Start value in the DME is bad.", evidence, null);
            }
            // Status 0 decides nothing alone: the lock byte picks paired, disagreeing or unread.
            if (code == 0 && lock != null && lock.intValue() == 0) {
                return new StatusReport(EwsStatus.Pairing.PAIRED, "✔ DME and EWS are paired", null, evidence, null);
            }
            if (code == 0 && lock != null && lock.intValue() == 1) {
                return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("answers disagree"), "Key off 10 s, on, check again.", evidence, null);
            }
            if (code == 0) {
                return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("EWS lock not read"), null, evidence, null);
            }
            if (code == 3) {
                return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("EWS wire fault"), null, evidence, null);
            }
            if (code == 2) {
                return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("EWS signal not understood"), null, evidence, null);
            }
            if (code == 4 || code == 5 || code == 6) {
                return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("no EWS check this key cycle"), "Key off 10 s, on, check again.", evidence, null);
            }
            // Any other code is shown in hex, e.g. 200 as "C8".
            return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason(String.format("unknown answer %02X", status)), null, evidence, null);
        }
        // A null status means the read gave no answer.
        return new StatusReport(EwsStatus.Pairing.UNKNOWN, unknownReason("DME didn't give its EWS status"), null, evidence, null);
    }

    /** Logs the raw evidence lines, then the report in one line. */
    public static void logReport(StatusReport report, Function1 log) {
        Iterator iterator = report.evidence.iterator();
        while (iterator.hasNext()) {
            log.invoke("EWS status raw: " + (String) iterator.next());
        }
        EwsStatus.Pairing pairing = (EwsStatus.Pairing) report.pairing;
        // Newlines become spaces so the report fits on one log line.
        String summary = StringsKt__StringsJVMKt.replace(report.render(), '\n', ' ');
        String source = (String) report.car;
        // With no source there is no suffix.
        String from = source != null ? " · from the ".concat(source) : "";
        log.invoke("EWS status: " + pairing + " · " + summary + from);
    }
}
