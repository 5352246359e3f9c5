package com.zalrelia.core;

public final class Mss54Flasher$NotAllowed extends FlashException {
    public Mss54Flasher$NotAllowed(String str) {
        // Callers pass only the bare text; the fixed prefix is always added here.
        super("Not part of an MSS54 tune flash, not sent: ".concat(str), false, null, 6);
    }
}
