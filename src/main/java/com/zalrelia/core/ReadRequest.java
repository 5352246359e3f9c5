/*
 * An immutable address-and-length pair for one read. Two requests are equal exactly when both
 * numbers match, and hashCode is addr·31 + len.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;

/** A read request: start address and length. */
public final class ReadRequest {

    public final int addr;
    public final int len;

    public ReadRequest(int addr, int len) {
        this.addr = addr;
        this.len = len;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReadRequest)) return false;
        ReadRequest o = (ReadRequest) other;
        return this.addr == o.addr && this.len == o.len;
    }

    public int hashCode() {
        int m = Integer.hashCode(this.addr) * 31;
        return m + Integer.hashCode(this.len);
    }

    public String toString() {
        return TextHelper.joinTwoIntsThreeStrings(this.addr, this.len, "Read(addr=", ", len=", ")");
    }
}
