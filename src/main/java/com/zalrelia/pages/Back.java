/*
 * Immutable value holder with eleven fields, all set once by the constructor. equals, hashCode and
 * toString each cover every field in declaration order, so instances built from the same values
 * compare equal. title is dereferenced directly in equals and hashCode, so it must not be null;
 * label, histZ and stat may be null.
 */
package com.zalrelia.pages;

import app.tasks.TextHelper;

public final class Back {
    public final String title;
    public final String label;
    public final int sr0;
    public final int sc0;
    public final int sr1;
    public final int sc1;
    public final boolean history;
    public final String histZ;
    public final String stat;
    public final boolean trace;
    public final boolean graph;

    public Back(String title, String label, int sr0, int sc0, int sr1, int sc1, boolean history, String histZ,
            String stat, boolean trace, boolean graph) {
        this.title = title;
        this.label = label;
        this.sr0 = sr0;
        this.sc0 = sc0;
        this.sr1 = sr1;
        this.sc1 = sc1;
        this.history = history;
        this.histZ = histZ;
        this.stat = stat;
        this.trace = trace;
        this.graph = graph;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Back)) {
            return false;
        }
        Back otherBack = (Back) other;
        // title uses plain equals and so throws on a null title. The nullable strings use a
        // null-safe comparison, so two null labels count as equal. Primitives compare by value.
        return this.title.equals(otherBack.title) && kotlin.jvm.internal.Intrinsics.areEqual(this.label, otherBack.label) && this.sr0 == otherBack.sr0 && this.sc0 == otherBack.sc0 && this.sr1 == otherBack.sr1 && this.sc1 == otherBack.sc1 && this.history == otherBack.history && kotlin.jvm.internal.Intrinsics.areEqual(this.histZ, otherBack.histZ) && kotlin.jvm.internal.Intrinsics.areEqual(this.stat, otherBack.stat) && this.trace == otherBack.trace && this.graph == otherBack.graph;
    }

    @Override
    public final int hashCode() {
        // Folds each field into a running value with multiplier 31, in the same order equals
        // checks them, so fields that equals treats as equal feed in the same way.
        int iHashString = TextHelper.hashString(this.title.hashCode() * 31, 31, this.label);
        int iHashInt = TextHelper.hashInt(this.sc0, TextHelper.hashInt(this.sr0, iHashString, 31), 31);
        int iHashInt2 = TextHelper.hashInt(this.sc1, TextHelper.hashInt(this.sr1, iHashInt, 31), 31);
        int iHashBoolean = TextHelper.hashBoolean(this.history, iHashInt2, 31);
        String str = this.histZ;
        // A null histZ adds 0 instead of throwing.
        int iHashString2 = TextHelper.hashString((iHashBoolean + (str == null ? 0 : str.hashCode())) * 31, 31, this.stat);
        // graph is added last with no further multiply, which closes the chain.
        return Boolean.hashCode(this.graph) + TextHelper.hashBoolean(this.trace, iHashString2, 31);
    }

    @Override
    public final String toString() {
        // Renders as Back(title=..., label=..., sr0=..., ...) with every field in declaration
        // order. From sr0 on, string concatenation prints a null histZ or stat as null.
        return TextHelper.buildFiveParts("Back(title=", this.title, ", label=", this.label, ", sr0=").toString() + this.sr0 + ", sc0=" + this.sc0 + ", sr1=" + this.sr1 + ", sc1=" + this.sc1 + ", history=" + this.history + ", histZ=" + this.histZ + ", stat=" + this.stat + ", trace=" + this.trace + ", graph=" + this.graph + ")";
    }
}
