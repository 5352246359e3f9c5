/*
 * Holds one decoded reply and offers its payload either as raw bytes or as a printable string,
 * plus a status check. equals, hashCode and toString each cover the address, the status and the
 * data.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;
import collections.Collections2;
import java.util.ArrayList;
import java.util.Arrays;

/** One reply from the ECU: sender address, status byte and payload. */
public final class KwpReply {
    public final int address;
    public final int status;
    public final byte[] data;

    public KwpReply(int address, int status, byte[] data) {
        this.address = address;
        this.status = status;
        this.data = data;
    }

    /** The payload as printable ASCII, other bytes shown as '.'. */
    public final String asciiText() {
        byte[] data = this.data;
        ArrayList chars = new ArrayList<>(data.length);
        for (byte value : data) {
            // Bytes are read unsigned; codes 32 to 126 pass through and every other byte becomes
            // '.', so the bytes 72, 0, 105 give "H.i".
            int raw = value & 0xff;
            chars.add(Character.valueOf(32 <= raw && raw < 127 ? (char) raw : '.'));
        }
        return Collections2.joinToString(chars, "", null, null, null, 62);
    }

    /** The data bytes. */
    public final byte[] payload() {
        // Returns the stored array itself, so writes through it change this reply.
        return this.data;
    }

    public final boolean isBusy() {
        // True only for a status byte of exactly 160.
        return this.status == 160;
    }

    public final boolean isPositive() {
        // Uses the same test as isBusy, so the two always agree.
        return isBusy();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof KwpReply)) {
            return false;
        }
        KwpReply other = (KwpReply) o;
        if (address != other.address) {
            return false;
        }
        if (status != other.status) {
            return false;
        }
        if (!Intrinsics.areEqual(data, other.data)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the address, the status and the array contents with multiplier 31.
        int result = Integer.hashCode(address) * 31;
        int withStatus = TextHelper.hashWithInt(status, result, 31);
        return Arrays.hashCode(data) + withStatus;
    }

    @Override
    public final String toString() {
        String text = Arrays.toString(data);
        return TextHelper.appendToBuilderTwo(new StringBuilder("Reply(address=").append(address).append(", status=").append(status).append(", data="),
                text, ")");
    }
}
