/*
 * One mapping function whose kind, fixed at construction, picks one of thirty conversions; any
 * kind above 28, or a negative one, takes the default branch. Most kinds pull a single field from
 * a record or turn it into display text. Two of them run EWS sync and EWS reset exchanges with the
 * DME. Those log each step and return a FlaggedMessage, which this code builds with true only for
 * the success answer.
 */
package com.zalrelia.core;

import com.zalrelia.pages.MainScreen;
import com.zalrelia.pages.DiagnosticsHandler;
import com.zalrelia.pages.GaugeSlot;
import com.zalrelia.pages.ReadReports;
import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class ResultMapper implements p.l_2 {
    public final int kind;

    public ResultMapper(int i) {
        this.kind = i;
    }

    @Override
    public final Object b(Object p) {
        switch (this.kind) {
            case 0:
                // The cast truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
                int intValue = (int) ((Double) p).doubleValue();
                return Integer.valueOf(intValue);
            // The getClass call throws on a null argument; otherwise the value is ignored and Unit
            // is returned.
            case 1:
                ((Integer) p).getClass();
                return kotlin.Unit.INSTANCE;
            case 2:
                d.b_2 it = (d.b_2) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it, "it");
                return (CharSequence) it.b;
            case 3:
                ChecksumResult it2 = (ChecksumResult) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it2, "it");
                return it2.block;
            case 4:
                ModuleDefinition it3 = (ModuleDefinition) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it3, "it");
                return it3.title;
            case 5:
                ModuleDefinition it4 = (ModuleDefinition) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it4, "it");
                return it4.title;
            case 6:
                // Prints two lowercase hex digits. A negative byte such as -1 prints as ff,
                // because %x on a Byte uses its unsigned value.
                Object[] formatArgs = new Object[1];
                Byte byteValue = (Byte) p;
                formatArgs[0] = byteValue;
                byteValue.byteValue();
                return String.format("%02x", Arrays.copyOf(formatArgs, 1));
            case 7:
                d.e_2 it5 = (d.e_2) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it5, "d");
                int i = ((Number) it5.a).intValue();
                Integer numValueOf = Integer.valueOf(i);
                return numValueOf;
            case 8:
                d.e_2 it6 = (d.e_2) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it6, "d");
                int i2 = ((Number) it6.b).intValue();
                Integer numValueOf2 = Integer.valueOf(i2);
                return numValueOf2;
            case 9:
                TuneItem it7 = (TuneItem) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it7, "it");
                // The result follows the status enum's declaration order.
                int ordinal = it7.status.ordinal();
                return Integer.valueOf(ordinal);
            case 10:
                TuneItem it8 = (TuneItem) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it8, "it");
                String str2 = it8.category;
                return str2;
            case 11:
                TuneItem it9 = (TuneItem) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it9, "it");
                String str3 = it9.name;
                return str3;
            case 12:
                Object[] formatArgs2 = new Object[1];
                Byte byteValue2 = (Byte) p;
                formatArgs2[0] = byteValue2;
                byteValue2.byteValue();
                // Same formatting as kind 6.
                return String.format("%02x", Arrays.copyOf(formatArgs2, 1));
            case 13:
                DataBlock it10 = (DataBlock) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it10, "it");
                String strDescribeCar = TuneReport.describeCar(it10.key);
                return strDescribeCar;
            case 14:
                String t = (String) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t, "t");
                return b.f_2.l(ReadReports.ewsUnavailableMessage(t), " Only its ID was read.");
            case 15:
                DmeProtocol it11 = (DmeProtocol) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it11, "it");
                // Sends request 18, 109 and inspects the status byte. 162 (0xA2, the state named
                // in the log line) starts the recovery path, and 160 is the only reply that goes
                // on to read an answer.
                DiagnosticsHandler diagnosticsHandler = it11.log;
                diagnosticsHandler.logLine("EWS sync: asking the DME");
                byte[] byteArrayRequest = it11.request(18, 109);
                if (DmeProtocol.statusByte(byteArrayRequest) == 162) {
                    diagnosticsHandler.logLine("EWS sync: no start-value sync has run since key-on (A2), asking the EWS box to send one");
                    // A non-null result from checkEwsReply ends the exchange and is returned as
                    // is; null moves on to a second query.
                    FlaggedMessage flaggedMessageCheckEwsReply = it11.checkEwsReply("sync");
                    if (flaggedMessageCheckEwsReply != null) {
                        diagnosticsHandler.logLine(flaggedMessageCheckEwsReply.message);
                        return flaggedMessageCheckEwsReply;
                    }
                    byteArrayRequest = it11.request(18, 109);
                    // A second 162 is final: there is no third query.
                    if (DmeProtocol.statusByte(byteArrayRequest) == 162) {
                        FlaggedMessage flaggedMessage = new FlaggedMessage(false, "No start value arrived from the EWS box. Check the key is ON and try again.");
                        diagnosticsHandler.logLine("No start value arrived from the EWS box. Check the key is ON and try again.");
                        return flaggedMessage;
                    }
                }
                // Any status other than 160, from the first or the second query, ends in a failure
                // message that includes the reply bytes.
                if (DmeProtocol.statusByte(byteArrayRequest) != 160) {
                    FlaggedMessage flaggedMessage2 = new FlaggedMessage(false, b.f_2.A("Unexpected reply from the DME: ", b.f_2.p(" ", byteArrayRequest)));
                    diagnosticsHandler.logLine("EWS sync: " + flaggedMessage2.message);
                    return flaggedMessage2;
                }
                // Byte 3 carries the answer; when no byte comes back, -1 selects the
                // unexpected-answer message.
                Byte byteOrNull = e.o.x0(byteArrayRequest, 3);
                int i3 = byteOrNull != null ? byteOrNull.byteValue() & 255 : -1;
                // Answer 0 is the only success. 1 means DME and EWS don't match, 2 is a
                // transmission error, and any other value is reported as unexpected.
                FlaggedMessage flaggedMessage3 = i3 != 0 ? i3 != 1 ? i3 != 2 ? new FlaggedMessage(false, b.f_2.A("Unexpected sync answer from the DME: ", b.f_2.p(" ", byteArrayRequest))) : new FlaggedMessage(false, "The DME didn't understand the EWS box's start value (transmission error). Check the key is ON and try again.") : new FlaggedMessage(false, "The DME and the EWS box don't match, so they can't be synced. Reset the DME's start value first, then sync.") : new FlaggedMessage(true, "DME and EWS are synced. Turn the key off for 10 seconds, then start the car.");
                diagnosticsHandler.logLine("EWS sync: " + flaggedMessage3.message);
                return flaggedMessage3;
            case 16:
                String t2 = (String) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t2, "t");
                return b.f_2.l(b.f_2.m("Fault codes for the ", ReadReports.displayType(t2), " aren't supported yet."), " Only its ID was read.");
            case 17:
                DmeProtocol dme = (DmeProtocol) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dme, "it");
                DiagnosticsHandler diagnosticsHandler2 = dme.log;
                // The EWS box is prepared before any DME request; a non-null result ends the reset
                // right there.
                diagnosticsHandler2.logLine("EWS reset: preparing the EWS box");
                FlaggedMessage flaggedMessage4 = dme.checkEwsReply("reset");
                if (flaggedMessage4 != null) {
                    diagnosticsHandler2.logLine(flaggedMessage4.message);
                    return flaggedMessage4;
                }
                // The first request carries argument 1. If its answer is 2, a second request with
                // argument 0 is sent, and that reply replaces the first.
                byte[] byteArrayRequest2 = dme.request(18, 108, 1);
                if (DmeProtocol.statusByte(byteArrayRequest2) != 160) {
                    FlaggedMessage flaggedMessage5 = new FlaggedMessage(false, b.f_2.A("Unexpected reply from the DME: ", b.f_2.p(" ", byteArrayRequest2)));
                    diagnosticsHandler2.logLine(flaggedMessage5.message);
                    return flaggedMessage5;
                }
                Byte byteOrNull2 = e.o.x0(byteArrayRequest2, 3);
                int i4 = byteOrNull2 != null ? byteOrNull2.byteValue() & 255 : -1;
                if (i4 == 2) {
                    byteArrayRequest2 = dme.request(18, 108, 0);
                    if (DmeProtocol.statusByte(byteArrayRequest2) != 160) {
                        FlaggedMessage flaggedMessage6 = new FlaggedMessage(false, b.f_2.A("Unexpected reply from the DME: ", b.f_2.p(" ", byteArrayRequest2)));
                        diagnosticsHandler2.logLine(flaggedMessage6.message);
                        return flaggedMessage6;
                    }
                }
                // The answer is read from whichever reply is current. 0 is ready (the only
                // success), 1 means a value is already stored, 2 means no value and not ready, 3
                // means implausible, and anything else, including -1, is unexpected.
                Byte byteOrNull3 = e.o.x0(byteArrayRequest2, 3);
                int i5 = byteOrNull3 != null ? byteOrNull3.byteValue() & 255 : -1;
                FlaggedMessage flaggedMessage7 = i5 != 0 ? i5 != 1 ? i5 != 2 ? i5 != 3 ? new FlaggedMessage(false, b.f_2.A("Unexpected reset answer from the DME: ", b.f_2.p(" ", byteArrayRequest2))) : new FlaggedMessage(false, "The DME says the start value isn't plausible, so the reset didn't happen.") : new FlaggedMessage(false, "The DME has no start value stored yet and didn't get ready for one. Try again with the key ON and the engine OFF.") : new FlaggedMessage(false, "The DME already has a start value stored, so the reset didn't happen.") : new FlaggedMessage(true, "The DME is ready for a new start value. Turn the key off for 10 seconds, then on, then run Sync.");
                diagnosticsHandler2.logLine("EWS reset: " + flaggedMessage7.message);
                return flaggedMessage7;
            case 18:
                ParameterGroup it12 = (ParameterGroup) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it12, "it");
                return b.f_2.A("• ", it12.groupTitle);
            case 19:
                String t3 = (String) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(t3, "t");
                return b.f_2.l(b.f_2.r(new StringBuilder("This is an ").append(t3).append(". VaneWorks only reads the "), t3, " for now, so ", "Clear codes", " isn't available for it."), " Only its ID was read.");
            case 20:
                ChecksumResult it13 = (ChecksumResult) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it13, "it");
                return it13.block;
            case 21:
                ScaleListener it14 = (ScaleListener) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it14, "it");
                return it14.name;
            case 22:
                ScaleListener r = (ScaleListener) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(r, "it");
                String str5 = r.name;
                // There are three outcomes: a changed word shows old → new, an unchanged word that
                // failed shows a cross, and otherwise a tick. The & 65535 mask keeps four hex
                // digits, so -1 prints as FFFF.
                if (r.original != r.corrected) {
                    Object[] objArr = {Integer.valueOf(r.original & 65535), Integer.valueOf(r.corrected & 65535)};
                    String str6 = String.format(b.f_2.m("• ", str5, ": %04X → %04X (fixed)"), Arrays.copyOf(objArr, objArr.length));
                    return str6;
                }
                // ok is only consulted when the word was not changed.
                if (!r.ok) {
                    Object[] objArr2 = {Integer.valueOf(r.corrected & 65535)};
                    String str7 = String.format(b.f_2.m("• ", str5, ": %04X ✘ doesn't match (left as is)"), Arrays.copyOf(objArr2, objArr2.length));
                    return str7;
                }
                Object[] objArr3 = {Integer.valueOf(r.corrected & 65535)};
                String str8 = String.format(b.f_2.m("• ", str5, ": %04X ✔"), Arrays.copyOf(objArr3, objArr3.length));
                return str8;
            case 23:
                d.b_2 pair = (d.b_2) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(pair, "<destruct>");
                PatchEntry patchEntry = (PatchEntry) pair.a;
                String str9 = patchEntry.name;
                Boolean bool = (Boolean) pair.b;
                // A null Boolean means the state couldn't be read; true gives "in" and false gives
                // "not in" after the name.
                return b.f_2.B(str9, " ", bool != null ? bool.booleanValue() ? "in" : "not in" : "couldn't read");
            case 24:
                Candidate it15 = (Candidate) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it15, "it");
                // Maps a candidate to true when it has no hits.
                return Boolean.valueOf(it15.hits.isEmpty());
            case 25:
                Candidate it16 = (Candidate) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it16, "it");
                return Boolean.valueOf(it16.hits.isEmpty());
            // Throws on a null argument and otherwise returns Unit.
            case 26:
                ((Boolean) p).getClass();
                List list = MainScreen.widebandInputs;
                return kotlin.Unit.INSTANCE;
            case 27:
                File it17 = (File) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it17, "it");
                String name = it17.getName();
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                return name;
            case 28:
                Candidate it18 = (Candidate) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it18, "it");
                return Boolean.valueOf(it18.hits.isEmpty());
            default:
                GaugeSlot it19 = (GaugeSlot) p;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(it19, "it");
                // sub adds ":" plus its text only when it is non-null; otherwise it adds an empty
                // string.
                String str10 = it19.channelId;
                String strName = it19.style.name();
                String str11 = it19.sub;
                return b.f_2.C(str10, ":", strName, str11 != null ? ":".concat(str11) : "");
        }
    }
}
