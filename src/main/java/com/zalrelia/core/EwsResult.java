/*
 * Immutable pair of a success flag and a message, compared and hashed by both values.
 */
package com.zalrelia.core;

public final class EwsResult {
    public final boolean ok;
    public final String message;

    public EwsResult(boolean ok, String message) {
        // A null message is rejected with an exception before any field is set, which lets
        // hashCode call message.hashCode without a null check.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(message, "message");
        this.ok = ok;
        this.message = message;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EwsResult)) return false;
        EwsResult that = (EwsResult) other;
        if (this.ok != that.ok) return false;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.message, that.message)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // For example, ok true starts the hash at Boolean.hashCode(true), which is 1231, before
        // the message is mixed in.
        int result = Boolean.hashCode(this.ok);
        result = result * 31 + this.message.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "EwsResult(ok=" + this.ok + ", message=" + this.message + ")";
    }
}
