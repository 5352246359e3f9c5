/*
 * Immutable value for one curve point, whose equality and hashing cover all three doubles.
 */
package com.zalrelia.core;

/** One point on a curve: RPM, horsepower and torque. */
public final class EnginePoint {
    public final double rpm;
    public final double hp;
    public final double tq;

    public EnginePoint(double rpm, double hp, double tq) {
        this.rpm = rpm;
        this.hp = hp;
        this.tq = tq;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof EnginePoint)) {
            return false;
        }
        EnginePoint other = (EnginePoint) o;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with hashCode.
        if (Double.compare(rpm, other.rpm) != 0) {
            return false;
        }
        if (Double.compare(hp, other.hp) != 0) {
            return false;
        }
        return Double.compare(tq, other.tq) == 0;
    }

    @Override
    public int hashCode() {
        // Computes (h(rpm)*31 + h(hp))*31 + h(tq), over the same fields that equals compares.
        int result = Double.hashCode(rpm) * 31;
        result = (Double.hashCode(hp) + result) * 31;
        return Double.hashCode(tq) + result;
    }

    @Override
    public String toString() {
        return "Point(rpm=" + rpm + ", hp=" + hp + ", tq=" + tq + ")";
    }
}
