package com.zalrelia.core;

/** One parsed DS2 reply: sender address, status byte and data bytes. */
public final class DmeResponse {
    public final int address;
    public final int status;
    /** The data bytes between the status and the checksum, kept as given. */
    public final byte[] data;

    public DmeResponse(int address, int status, byte[] data) {
        this.address = address;
        this.status = status;
        this.data = data;
    }

    /** True for status A0, the DME's "OK". */
    public boolean isPositive() {
        return status == 0xA0;
    }

    /** The data bytes. */
    public byte[] payload() {
        return data;
    }
}
