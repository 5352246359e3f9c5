/*
 * Immutable record of one diagnostic fault: numeric code, optional P-code, description text,
 * present flag, details, count, freeze list, optional hours-ago value, raw value and a BMW code
 * string. The shorter constructor derives the BMW string from the code, and displayText joins the
 * optional P-code, that string and the text into one line. equals, hashCode and toString each
 * cover all ten fields.
 */
package com.zalrelia.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Fault {

    public final int code;

    public final String pcode;

    public final String text;

    public final boolean present;

    public final Object details;

    public final int count;

    public final ArrayList freeze;

    public final Double hoursAgo;

    public final int raw;

    public final String bmw;

    /**
     * Only text is null-checked here. pcode and hoursAgo may be null, but hashCode calls details,
     * freeze and bmw directly, so those three must be non-null.
     */
    public Fault(int code, String pcode, String text, boolean present, List details, int count, ArrayList freeze,
            Double hoursAgo, int raw, String bmw) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        this.code = code;
        this.pcode = pcode;
        this.text = text;
        this.present = present;
        this.details = details;
        this.count = count;
        this.freeze = freeze;
        this.hoursAgo = hoursAgo;
        this.raw = raw;
        this.bmw = bmw;
    }

    /**
     * The BMW string is the code formatted with %02X, so code 10 gives "0A" and 255 gives "FF".
     * Codes above 255 produce more digits, e.g. 256 gives "100".
     */
    public Fault(int i, String str, String str2, boolean z, List list, int i2, ArrayList freezeFrame, Double d, int i3) {
        this(i, str, str2, z, list, i2, freezeFrame, d, i3,
                String.format("%02X", Arrays.copyOf(new Object[]{Integer.valueOf(i)}, 1)));
    }

    public final String displayText() {
        String bmw = this.bmw;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(bmw, "bmw");
        String text = this.text;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(text, "text");
        String pcode = this.pcode;
        // With pcode "P0300", bmw "0A" and text "Misfire" this returns "P0300 · BMW 0A · Misfire".
        // A null pcode drops both it and its separator, giving "BMW 0A · Misfire".
        return (pcode != null ? pcode.concat(" \u00b7 ") : "") + "BMW " + bmw + " \u00b7 " + text;
    }

    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Fault) {
                Fault other = (Fault) o;
                if (code == other.code && kotlin.jvm.internal.Intrinsics.areEqual(pcode, other.pcode) && kotlin.jvm.internal.Intrinsics.areEqual(text, other.text)
                        && present == other.present && kotlin.jvm.internal.Intrinsics.areEqual(details, other.details) && count == other.count
                        && kotlin.jvm.internal.Intrinsics.areEqual(freeze, other.freeze) && kotlin.jvm.internal.Intrinsics.areEqual((Object) hoursAgo, other.hoursAgo) && raw == other.raw
                        && kotlin.jvm.internal.Intrinsics.areEqual(bmw, other.bmw)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Visits the fields in the same order as equals, with a null pcode or hoursAgo counting as
        // 0, so equal faults always hash alike.
        int result = Integer.hashCode(code) * 31;
        String pcode = this.pcode;
        int withText = b.f_2.c((result + (pcode == null ? 0 : pcode.hashCode())) * 31, 31, this.text);
        int withPresent = b.f_2.d(this.present, withText, 31);
        int withDetails = (details.hashCode() + withPresent) * 31;
        int withCount = b.f_2.b(count, withDetails, 31);
        int withFreeze = (freeze.hashCode() + withCount) * 31;
        Double hoursAgo = this.hoursAgo;
        int withHours = (withFreeze + (hoursAgo != null ? hoursAgo.hashCode() : 0)) * 31;
        int withRaw = b.f_2.b(this.raw, withHours, 31);
        return bmw.hashCode() + withRaw;
    }

    @Override
    public final String toString() {
        return "Fault(code=" + code + ", pcode=" + pcode + ", text=" + text + ", present=" + present + ", details="
                + details + ", count=" + count + ", freeze=" + freeze + ", hoursAgo=" + hoursAgo + ", raw=" + raw
                + ", bmw=" + bmw + ")";
    }
}
