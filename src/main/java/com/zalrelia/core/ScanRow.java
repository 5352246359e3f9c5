/*
 * Immutable row of seven values: a name, two addresses, a length, two axis labels that may be
 * null, and an evidence string. It has field-by-field equality, a hash built from the same fields,
 * and a labelled text form.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

public final class ScanRow {
    public final String name;
    public final int addrA;
    public final int addrB;
    public final int len;
    public final String axisX;
    public final String axisY;
    public final String evidence;

    /**
     * Nothing is checked here, but hashCode dereferences name and evidence, so those two must be
     * non-null; axisX and axisY may be null.
     */
    public ScanRow(String name, int addrA, int addrB, int len, String axisX, String axisY, String evidence) {
        this.name = name;
        this.addrA = addrA;
        this.addrB = addrB;
        this.len = len;
        this.axisX = axisX;
        this.axisY = axisY;
        this.evidence = evidence;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ScanRow)) {
            return false;
        }
        ScanRow otherRow = (ScanRow) other;
        // Intrinsics.areEqual treats two nulls as equal, so rows whose axis labels are both null
        // still match.
        if (!Intrinsics.areEqual(this.name, otherRow.name)) {
            return false;
        }
        if (this.addrA != otherRow.addrA) {
            return false;
        }
        if (this.addrB != otherRow.addrB) {
            return false;
        }
        if (this.len != otherRow.len) {
            return false;
        }
        if (!Intrinsics.areEqual(this.axisX, otherRow.axisX)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.axisY, otherRow.axisY)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.evidence, otherRow.evidence)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in order as h * 31 + field hash, using 0 for a null axis label; e.g. a
        // name hash of 10 and addrA 5 give 315 after the second field.
        int h0 = this.name.hashCode() * 31;
        h0 += Integer.hashCode(this.addrA);
        int h1 = h0 * 31;
        h1 += Integer.hashCode(this.addrB);
        int h2 = h1 * 31;
        h2 += Integer.hashCode(this.len);
        int h3 = h2 * 31;
        h3 += (this.axisX == null ? 0 : this.axisX.hashCode());
        int h4 = h3 * 31;
        h4 += (this.axisY != null ? this.axisY.hashCode() : 0);
        int result = h4 * 31;
        return result + this.evidence.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints every field in declaration order, with a null axis label shown as "null"; e.g.
        // Row(name=a, addrA=1, addrB=2, len=3, axisX=null, axisY=y, evidence=e).
        sb.append("Row(name=");
        sb.append(this.name);
        sb.append(", addrA=");
        sb.append(this.addrA);
        sb.append(", addrB=");
        sb.append(this.addrB);
        sb.append(", len=");
        sb.append(this.len);
        sb.append(", axisX=");
        sb.append(this.axisX);
        sb.append(", axisY=");
        sb.append(this.axisY);
        sb.append(", evidence=");
        sb.append(this.evidence);
        sb.append(")");
        return sb.toString();
    }
}
