/*
 * Holds a mutable byte array with a flag, an emptiness marker and a Serializable payload that is
 * either a string hint or a byte array.
 */
package com.zalrelia.core;

import java.io.Serializable;

public final class Payload {
    public final boolean flag;
    public byte[] data;
    public final Serializable payload;
    public final boolean empty;

    public Payload(byte[] body, String hint, boolean firstByte) {
        this.data = body;
        this.payload = hint;
        this.flag = firstByte;
        // Here empty is derived and is true exactly when body is null. The other constructor takes
        // empty as given.
        this.empty = body == null;
    }

    public Payload(byte[] data, boolean flag, boolean empty, byte[] payload) {
        this.data = data;
        this.flag = flag;
        this.empty = empty;
        this.payload = payload;
    }
}
