package com.zalrelia.pages;

/** Live data was refused; carries the reason line. */
final class LivePage$LiveRefused extends Exception {
    public final String line;
    /** The same text under the name LiveStopTask reads. */
    public final String reason;

    public LivePage$LiveRefused(String line) {
        // The same text becomes both the exception message and the public line field.
        super(line);
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(line, "line");
        this.line = line;
        this.reason = line;
    }
}
