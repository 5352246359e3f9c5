/*
 * Immutable pair of a temperature and a barometric pressure, compared and hashed by both values.
 */
package com.zalrelia.core;

public final class Weather {
    public final double tempC;
    public final double baroKpa;

    public Weather(double tempC, double baroKpa) {
        this.tempC = tempC;
        this.baroKpa = baroKpa;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Weather)) return false;
        Weather that = (Weather) other;
        // Double.compare makes NaN equal NaN and tells 0.0 from -0.0, in step with
        // Double.hashCode.
        if (Double.compare(this.tempC, that.tempC) != 0) return false;
        if (Double.compare(this.baroKpa, that.baroKpa) != 0) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // The two doubles are mixed with multiplier 31, so swapping the values generally changes
        // the hash.
        int result = Double.hashCode(this.tempC);
        result = result * 31 + Double.hashCode(this.baroKpa);
        return result;
    }

    @Override
    public String toString() {
        return "Weather(tempC=" + this.tempC + ", baroKpa=" + this.baroKpa + ")";
    }
}
