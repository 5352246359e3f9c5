package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import app.tasks.TextHelper;

/** A gate verdict: its kind, the evidence behind it, and an optional tag and DME family. */
public final class Gate {
    public final Ds2Family.Gate.Kind kind;
    public final String readOnlyName;
    public final String evidence;
    public final String tag;
    public final DmeFamily family;

    /**
     * Bit 2 clears readOnlyName, bit 8 clears tag and bit 16 clears family; other bits have no effect.
     * For example, i = 10 nulls readOnlyName and tag. kind and evidence are always taken as given.
     */
    public Gate(Ds2Family.Gate.Kind kind, String readOnlyName, String evidence, String tag, DmeFamily family, int i) {
        // Set bits in i replace the matching argument with its null default.
        String readOnlyNameValue = (i & 2) != 0 ? null : readOnlyName;
        String tagValue = (i & 8) != 0 ? null : tag;
        DmeFamily familyValue = (i & 16) != 0 ? null : family;
        this.kind = kind;
        this.readOnlyName = readOnlyNameValue;
        this.evidence = evidence;
        this.tag = tagValue;
        this.family = familyValue;
    }

    /**
     * All five fields must match. kind and family are compared by reference, the three strings
     * null-safely.
     */
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Gate)) {
            return false;
        }
        Gate gate = (Gate) obj;
        if (this.kind != gate.kind) {
            return false;
        }
        if (!Intrinsics.areEqual(this.readOnlyName, gate.readOnlyName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.evidence, gate.evidence)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.tag, gate.tag)) {
            return false;
        }
        if (this.family == gate.family) {
            return true;
        }
        return false;
    }

    /**
     * kind.hashCode() is called without a null check, so kind must be non-null. The other fields
     * fold in with multiplier 31.
     */
    public final int hashCode() {
        int hashCode = this.kind.hashCode() * 31;
        String str = this.readOnlyName;
        int hashCode2 = str == null ? 0 : str.hashCode();
        int iHashCode = TextHelper.hashString((hashCode + hashCode2) * 31, 31, this.evidence);
        String str2 = this.tag;
        int iHashCode3 = (iHashCode + (str2 == null ? 0 : str2.hashCode())) * 31;
        DmeFamily dmeFamily = this.family;
        return iHashCode3 + (dmeFamily != null ? dmeFamily.hashCode() : 0);
    }

    public final String toString() {
        StringBuilder sbT = new StringBuilder("Gate(kind=");
        sbT.append(this.kind);
        sbT.append(", readOnlyName=");
        sbT.append(this.readOnlyName);
        sbT.append(", evidence=");
        sbT.append(this.evidence);
        sbT.append(", tag=");
        sbT.append(this.tag);
        sbT.append(", family=");
        sbT.append(this.family);
        sbT.append(")");
        return sbT.toString();
    }
}
