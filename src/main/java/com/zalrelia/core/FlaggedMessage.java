/*
 * Pairs a message with a boolean flag; the constructor rejects a null message.
 */
package com.zalrelia.core;

public final class FlaggedMessage {

    public final boolean flagged;

    public final String message;

    public FlaggedMessage(boolean z, String str) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(str, "message");
        this.flagged = z;
        this.message = str;
    }
}
