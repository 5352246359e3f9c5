/*
 * Holds a total and an optional price, each also exposed under a second field name, with value
 * equality over the two.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import support.CarParser;

public final class Thanks extends CarParser {
    public final Double price;
    public final double total;
    /** The same as {@link #total} (the name the payment callers read). */
    public final double amount;
    /** The same as {@link #price} (the name the payment callers read). */
    public final Double target;

    public Thanks(double total, Double price) {
        this.total = total;
        this.price = price;
        // amount and target are filled from total and price here and are final, so they always
        // match and need no place in equals or hashCode.
        this.amount = total;
        this.target = price;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Thanks)) {
            return false;
        }
        Thanks that = (Thanks) other;
        if (Double.compare(this.total, that.total) != 0) {
            return false;
        }
        // price may be null; two null prices are equal, and hashCode counts a null price as 0.
        if (!Intrinsics.areEqual((Object) this.price, that.price)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int h = Double.hashCode(this.total) * 31;
        Double d = this.price;
        return h + (d == null ? 0 : d.hashCode());
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Thanks(total=");
        sb.append(this.total);
        sb.append(", price=");
        sb.append(this.price);
        sb.append(")");
        return sb.toString();
    }
}
