/*
 * Holds one detection outcome in four final fields, with value equality, a matching hash and a
 * readable toString, so results can be compared or logged; family and evidence are required, while
 * message and other may be null.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

/**
 * What the reader found on the car: an immutable snapshot of one
 * detection.
 */
public final class DetectResult {
    public final DmeFamily family;
    public final String evidence;
    public final String message;
    public final String other;

    /**
     * message (str) and other (str2) are not null-checked, so either may be null.
     */
    public DetectResult(DmeFamily dmeFamily, String evidence, String str, String str2) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(dmeFamily, "family");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(evidence, "evidence");
        this.family = dmeFamily;
        this.evidence = evidence;
        this.message = str;
        this.other = str2;
    }

    // Bit 4 of the mask leaves the message null; other is always null.
    public DetectResult(String str, int i, String str2, DmeFamily dmeFamily) {
        // With a mask of 4 the str2 argument is dropped: new DetectResult("ev", 4, "hi", f) stores
        // a null message, while a mask of 0 stores "hi".
        this(dmeFamily, str, (i & 4) != 0 ? null : str2, null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DetectResult)) {
            return false;
        }
        DetectResult detectResult = (DetectResult) obj;
        // family is compared by reference; evidence, message and other are compared through
        // Intrinsics.areEqual.
        if (this.family != detectResult.family || !kotlin.jvm.internal.Intrinsics.areEqual(this.evidence, detectResult.evidence) || !kotlin.jvm.internal.Intrinsics.areEqual(this.message, detectResult.message) || !kotlin.jvm.internal.Intrinsics.areEqual(this.other, detectResult.other)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in order with the factor 31, starting from family; a null message or
        // other adds 0, which agrees with equals treating two nulls as equal.
        int hashCode = this.family.hashCode();
        int hashString = TextHelper.hashString(hashCode * 31, 31, this.evidence);
        String str = this.message;
        int i = 0;
        int i2 = (hashString + (str == null ? 0 : str.hashCode())) * 31;
        String str2 = this.other;
        if (str2 != null) {
            i = str2.hashCode();
        }
        return i2 + i;
    }

    @Override
    public final String toString() {
        // Produces text shaped like Result(family=..., evidence=..., message=..., other=...), with
        // family printed through its own toString.
        StringBuilder sb = new StringBuilder("Result(family=");
        sb.append(this.family);
        sb.append(", evidence=");
        sb.append(this.evidence);
        sb.append(", message=");
        return TextHelper.appendToBuilderFour(sb, this.message, ", other=", this.other, ")");
    }

}
