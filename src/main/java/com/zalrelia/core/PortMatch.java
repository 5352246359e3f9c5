package com.zalrelia.core;

/**
 * One map or setting found in both the tune's and the stock tune's definition: matched when the
 * tune's values differ from stock, and the port that writes the stock values into the tune
 * (answering whether every write went through).
 */
public final class PortMatch {
    public final boolean matched;
    public final p.a_2 port;

    public PortMatch(boolean matched, p.a_2 port) {
        this.matched = matched;
        this.port = port;
    }
}
