/*
 * Holds a name, a long stamp and a byte array, and stores the array reference as given.
 */
package com.zalrelia.core;

public final class NamedStamp {
    public final String name;
    public final long stamp;
    public final byte[] data;

    public NamedStamp(String name, long stamp, byte[] data) {
        this.name = name;
        this.stamp = stamp;
        this.data = data;
    }
}
