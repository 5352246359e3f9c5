package com.zalrelia.core;

import java.io.IOException;

/** A link used for one request-and-reply exchange at a time; request is writeBlock by another name. */
public interface DmeLink extends Link {
    /** Sends one frame and returns the reply frame, waiting up to timeoutMs. */
    default byte[] request(long timeoutMs, byte[] frame) {
        try {
            return writeBlock(timeoutMs, frame);
        } catch (IOException e) {
            // Passed on undeclared, as the request callers are Kotlin lambdas.
            throw DmeLink.<RuntimeException>sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
