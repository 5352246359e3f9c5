package com.zalrelia.core;

/** A link used for one request-and-reply exchange at a time; request is writeBlock by another name. */
public interface DmeLink extends Link {
    /** Sends one frame and returns the reply frame, waiting up to timeoutMs. */
    default byte[] request(long timeoutMs, byte[] frame) {
        return writeBlock(timeoutMs, frame);
    }
}
