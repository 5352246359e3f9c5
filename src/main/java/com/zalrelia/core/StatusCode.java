/*
 * Wraps a single code string as a value: two instances are equal when their codes are equal, and
 * the hash is the code's own hash, so code must be non-null before hashing. toString renders the
 * code through TextHelper after a Code(code= prefix.
 */
package com.zalrelia.core;

import tasks.CarParser;
import app.tasks.TextHelper;

public final class StatusCode extends CarParser {
    public final String code;

    public StatusCode(String str) {
        this.code = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatusCode)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.code, ((StatusCode) obj).code)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.code.hashCode();
    }

    @Override
    public final String toString() {
        return TextHelper.appendTwoStrings("Code(code=", this.code, ")");
    }
}
