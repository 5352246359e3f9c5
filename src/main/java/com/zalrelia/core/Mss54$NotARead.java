/*
 * Checked IOException subtype that carries only a message string.
 */
package com.zalrelia.core;

public final class Mss54$NotARead extends java.io.IOException {
    public Mss54$NotARead(String message) {
        super(message);
    }
}
