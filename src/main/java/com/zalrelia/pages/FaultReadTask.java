/*
 * Reads the engine fault memory and hands the decoded faults to the diagnostics dialog through
 * runOnUiThread. Mode 0 takes a DmeProtocol and uses its readFaults list as it is. Any other mode
 * takes a DmeFlashSession: it requests the stored fault list, then requests details for each fault
 * in turn, and decodes status texts, an OBD code, an occurrence count and freeze-frame values into
 * Fault objects using the page's DtcCatalog. Both paths end with one DialogRefreshTask that
 * carries the list, the same dialog views and quiet flag, and the flag 1 or 0 respectively.
 */
package com.zalrelia.pages;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelia.core.DmeFlashSession;
import com.zalrelia.core.DmeProtocol;
import com.zalrelia.core.DmeSession2;
import com.zalrelia.core.Fault;
import com.zalrelia.core.DiagnosticCode;
import com.zalrelia.core.DtcCatalog;
import com.zalrelia.core.FreezeField;
import com.zalrelia.core.Freeze;
import com.zalrelia.core.KwpRefused;
import com.zalrelia.core.Ms45Fault;
import com.zalrelia.core.StateTables;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public final class FaultReadTask implements p.l_2 {
    public final int mode;
    public final DiagnosticsPage page;
    public final AlertDialog dialog;
    public final TextView statusView;
    public final LinearLayout container;
    public final boolean quiet;

    public FaultReadTask(DiagnosticsPage diagnosticsPage, AlertDialog alertDialog, TextView textView, LinearLayout linearLayout, boolean quiet, int mode) {
        this.mode = mode;
        this.page = diagnosticsPage;
        this.dialog = alertDialog;
        this.statusView = textView;
        this.container = linearLayout;
        this.quiet = quiet;
    }

    @Override
    public final Object b(Object obj) {
        // i serves twice: as the first argument of the status-bit range and as the position
        // counter for freeze-frame extras. It is reset to 0 after each fault, so both start from
        // zero for the next one.
        int i = 0;
        switch (this.mode) {
            case 0:
                DmeProtocol dmeProtocol = (DmeProtocol) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dmeProtocol, "diag");
                ArrayList readFaults = dmeProtocol.readFaults();
                DiagnosticsPage diagnosticsPage = this.page;
                diagnosticsPage.activity.runOnUiThread(new DialogRefreshTask(diagnosticsPage, this.dialog, this.statusView, this.container, readFaults, this.quiet, 1));
                return kotlin.Unit.INSTANCE;
            default:
                DmeFlashSession dmeFlashSession = (DmeFlashSession) obj;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dmeFlashSession, "kwp");
                DiagnosticsPage diagnosticsPage2 = this.page;
                // StateTables wraps the catalog taken from the page's jobQueue; its tables supply
                // fault names, status symbols and freeze-frame field definitions below.
                StateTables decoder = new StateTables((DtcCatalog) diagnosticsPage2.jobQueue.a());
                // Requests the fault list with the bytes 24, 2, 255, 255. The byte at index 1 of
                // the reply is the number of stored faults, and a null count gives zero faults.
                byte[] faultMemory = DmeSession2.requestWithDefaults(dmeFlashSession.kwp, "read the fault memory", new int[]{24, 2, 255, 255}, 0L, 0L, 12);
                Byte count = e.o.x0(faultMemory, 1);
                ArrayList arrayList = new ArrayList();
                // Each stored fault takes three bytes: code high, code low, status
                for (Integer num : n.o.o(0, count != null ? count.byteValue() & 255 : 0)) {
                    // Offset of this fault's record. For entry 2, intValue is 6, so the code comes
                    // from bytes 8 and 9 and the status from byte 10.
                    int intValue = num.intValue() * 3;
                    // A record whose status byte would lie past the end of the reply becomes null
                    // and is skipped, so a count larger than the reply holds drops the extra
                    // entries instead of throwing.
                    Ms45Fault ms45Fault = intValue + 4 >= faultMemory.length ? null : new Ms45Fault((faultMemory[intValue + 3] & 255) | ((faultMemory[intValue + 2] & 255) << 8), faultMemory[intValue + 4] & 255);
                    if (ms45Fault != null) {
                        arrayList.add(ms45Fault);
                    }
                }
                ArrayList arrayList2 = new ArrayList(e.s.v0(arrayList));
                for (Iterator it = arrayList.iterator(); it.hasNext(); ) {
                    Ms45Fault ms45Fault2 = (Ms45Fault) it.next();
                    int code = ms45Fault2.code;
                    p.l_2 log = dmeFlashSession.log;
                    byte[] details = null;
                    try {
                        if (false) {
                            throw (KwpRefused) null;
                        }
                        // Details are requested per fault with 23 followed by the code's high and
                        // low bytes. A refusal or I/O error is only logged, with the code as four
                        // hex digits, and leaves details null, so the fault still gets a basic
                        // entry.
                        details = DmeSession2.requestWithDefaults(dmeFlashSession.kwp, "read the fault details", new int[]{23, (code >> 8) & 255, code & 255}, 0L, 0L, 12);
                    } catch (KwpRefused unused) {
                        log.b("Fault " + String.format("%04X", Arrays.copyOf(new Object[]{Integer.valueOf(code)}, 1)) + " details refused");
                    } catch (IOException e) {
                        log.b("Fault " + String.format("%04X", Arrays.copyOf(new Object[]{Integer.valueOf(code)}, 1)) + " details not read: " + e.getMessage());
                    }
                    int status = ms45Fault2.status;
                    DtcCatalog definitions = decoder.tables;
                    DiagnosticCode namedGroups = (DiagnosticCode) definitions.dtcs.get(ms45Fault2.code);
                    ArrayList arrayList3 = new ArrayList();
                    // Keeps each value from t.d_2(i, 3, 1) whose bit is set in the status byte;
                    // each kept bit is then looked up at that position in statusIds.
                    for (Object obj2 : new t.d_2(i, 3, 1)) {
                        if (((status >> ((Number) obj2).intValue()) & 1) == 1) {
                            arrayList3.add(obj2);
                        }
                    }
                    ArrayList arrayList4 = new ArrayList();
                    Iterator it2 = arrayList3.iterator();
                    while (it2.hasNext()) {
                        int intValue2 = ((Number) it2.next()).intValue();
                        String statusText = null;
                        if (namedGroups != null) {
                            // A bit with no status id at its position, no symbol, or a symbol that
                            // w.g_2.M flags is left out of the status texts.
                            Integer statusId = (Integer) e.q_2.I0(namedGroups.statusIds, intValue2);
                            if (statusId != null) {
                                statusText = (String) definitions.symbols.get(statusId.intValue());
                                if (statusText == null || w.g_2.M(statusText)) {
                                    statusText = null;
                                }
                            }
                        }
                        if (statusText != null) {
                            arrayList4.add(statusText);
                        }
                    }
                    boolean valid = false;
                    // The details reply is used only if it has at least 10 bytes, starts with 0x57
                    // and repeats this fault's code in bytes 2 and 3, so a reply for another code
                    // is ignored.
                    if (details != null && details.length >= 10) {
                        Integer b = StateTables.readUnsignedByte(details, 0);
                        if (b != null && b.intValue() == 0x57) {
                            Integer b2 = StateTables.readUnsignedByte(details, 2);
                            if (b2 != null && b2.intValue() == ((ms45Fault2.code >> 8) & 255)) {
                                Integer b3 = StateTables.readUnsignedByte(details, 3);
                                if (b3 != null && b3.intValue() == (ms45Fault2.code & 255)) {
                                    valid = true;
                                }
                            }
                        }
                    }
                    String dtc;
                    if (valid) {
                        // The OBD code comes from bytes 6 and 7, and zero means none. For 0x4123
                        // the top bits are 1, which gives C, and the low 14 bits print as 0123, so
                        // dtc is C0123.
                        Integer dtcHigh = StateTables.readUnsignedByte(details, 6);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(dtcHigh);
                        int dtcShifted = dtcHigh.intValue() << 8;
                        Integer dtcLow = StateTables.readUnsignedByte(details, 7);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(dtcLow);
                        int dtcRaw = dtcLow.intValue() | dtcShifted;
                        int dtcMasked = 0xffff & dtcRaw;
                        // The two top bits pick the P/C/B/U letter of the OBD code
                        dtc = dtcMasked == 0 ? null : String.format("%c%04X", Arrays.copyOf(new Object[]{Character.valueOf("PCBU".charAt(dtcMasked >> 14)), Integer.valueOf(dtcRaw & 0x3fff)}, 2));
                    } else {
                        dtc = null;
                    }
                    int intValue3;
                    if (valid) {
                        Integer occurrences = StateTables.readUnsignedByte(details, 8);
                        kotlin.jvm.internal.Intrinsics.checkNotNull(occurrences);
                        intValue3 = occurrences.intValue();
                    } else {
                        // Without valid details the fault counts as having occurred once.
                        intValue3 = 1;
                    }
                    ArrayList arrayList5 = new ArrayList();
                    if (valid) {
                        kotlin.jvm.internal.Intrinsics.checkNotNull(details);
                        // Freeze-frame data needs at least 16 bytes. The odometer word in bytes 10
                        // and 11 is multiplied by 8, so 0x01 0x00 reads as 256 × 8 = 2048 km.
                        if (details.length >= 16) {
                            Integer odometerHigh = StateTables.readUnsignedByte(details, 10);
                            kotlin.jvm.internal.Intrinsics.checkNotNull(odometerHigh);
                            int odometerShifted = odometerHigh.intValue() << 8;
                            Integer odometerLow = StateTables.readUnsignedByte(details, 11);
                            kotlin.jvm.internal.Intrinsics.checkNotNull(odometerLow);
                            double odometer = (odometerShifted | odometerLow.intValue()) * 8;
                            arrayList5.add(new Freeze("Odometer at fault", odometer, "km", null));
                            if (namedGroups != null) {
                                // Extra number j of this fault's definition is read from byte 12 +
                                // j. i advances for every extra, even one with no field definition
                                // or no byte, so later fields keep their positions.
                                for (Object extra : namedGroups.extras) {
                                    int intValue4 = ((Number) extra).intValue();
                                    FreezeField faultField = (FreezeField) definitions.freezeFrames.get(intValue4);
                                    if (faultField != null) {
                                        String str = faultField.name;
                                        Integer b4 = StateTables.readUnsignedByte(details, i + 12);
                                        if (b4 != null) {
                                            int intValue5 = b4.intValue();
                                            String str2 = faultField.table;
                                            if (str2 != null) {
                                                // A table-backed field shows the text mapped to the
                                                // raw byte in the named state table, or the byte as
                                                // two hex digits when the table or entry is missing;
                                                // the raw byte stays as the value.
                                                Map table = (Map) ((Map) StateTables.stateTables).get(str2);
                                                String text;
                                                if (table == null || (text = (String) table.get(b4)) == null) {
                                                    text = String.format("%02X", Arrays.copyOf(new Object[]{b4}, 1));
                                                }
                                                arrayList5.add(new Freeze(str, intValue5, "", text));
                                            } else {
                                                // Otherwise a mask keeps only its bits, or the byte
                                                // is scaled and offset. With signed set, 200 becomes
                                                // 200 − 256 = −56 before scale × value + offset.
                                                arrayList5.add(faultField.mask != null ? new Freeze(str, intValue5 & faultField.mask.intValue(), "", null) : new Freeze(str, faultField.scale * (faultField.signed && intValue5 > 127 ? intValue5 - 256 : intValue5) + faultField.offset, faultField.unit, null));
                                            }
                                        }
                                    }
                                    i++;
                                }
                            }
                        }
                    }
                    // Faults absent from the catalog are named Unknown fault. Bit 6 of the status
                    // byte is passed as a flag, and the code goes in both as a number and as four
                    // hex digits.
                    String str3 = namedGroups != null ? namedGroups.name : "Unknown fault";
                    int i4 = ms45Fault2.code;
                    arrayList2.add(new Fault(i4, dtc, str3, ((status >> 6) & 1) == 1, arrayList4, intValue3, arrayList5, null, i4, String.format("%04X", Arrays.copyOf(new Object[]{Integer.valueOf(i4)}, 1))));
                    i = 0;
                }
                diagnosticsPage2.activity.runOnUiThread(new DialogRefreshTask(diagnosticsPage2, this.dialog, this.statusView, this.container, arrayList2, this.quiet, 0));
                return kotlin.Unit.INSTANCE;
        }
    }
}
