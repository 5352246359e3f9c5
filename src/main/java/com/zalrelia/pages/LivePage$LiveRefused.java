package com.zalrelia.pages;

/** Live data was refused; carries the reason line. */
final class LivePage$LiveRefused extends Exception {
    public final String line;

    public LivePage$LiveRefused(String line) {
        // The same text becomes both the exception message and the public line field.
        super(line);
        q.h_2.f(line, "line");
        this.line = line;
    }
}
