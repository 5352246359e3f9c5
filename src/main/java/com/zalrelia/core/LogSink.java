/*
 * Holds a numeric code, its text and a log callback, none of which change after construction.
 */
package com.zalrelia.core;

import p.Function1;

public final class LogSink {
    public final int code;
    public final String text;
    public final Function1 log;

    public LogSink(int code, String text, Function1 log) {
        this.code = code;
        this.text = text;
        this.log = log;
    }
}
