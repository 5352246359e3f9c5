package com.zalrelia.core;

/**
 * A module's byte edit: bytes written at address. base, when given, is the code the patch expects
 * to find there first; stock is what the stock file holds at that place.
 */
public final class XdfPatch {
    public final int address;
    public final byte[] bytes;
    public final byte[] base;
    public final byte[] stock;

    public XdfPatch(int address, byte[] bytes, byte[] base, byte[] stock) {
        this.address = address;
        this.bytes = bytes;
        this.base = base;
        this.stock = stock;
    }
}
