/*
 * Holds one vehicle's gear ratios, final drive, tire size, automatic flag, speed scale and
 * optional learned factor. It also offers a readiness check and content-based equality, hashing
 * and a text form. Doubles are compared by bits and the ratio array by its contents.
 */
package com.zalrelia.core;

import java.util.Arrays;
import java.util.Objects;

/** Per-vehicle drivetrain calibration. */
public final class VehicleSetup {
    public final double[] ratios;
    public final double finalDrive;
    public final double tireMm;
    public final boolean auto;
    public final double speedScale;
    public final Double learnedK;

    public VehicleSetup(
            double[] ratios,
            double finalDrive,
            double tireMm,
            boolean auto,
            double speedScale,
            Double learnedK) {
        // Stores the caller's ratio array without copying it, so later writes to that array change
        // this setup's equality and hash.
        this.ratios = ratios;
        this.finalDrive = finalDrive;
        this.tireMm = tireMm;
        this.auto = auto;
        this.speedScale = speedScale;
        this.learnedK = learnedK;
    }

    /** True when gear ratios, final drive and tire size are all set. */
    public final boolean isUsable() {
        // Equality operators bind before ^, and ^ binds before &&. This needs at least one ratio,
        // a final drive strictly above 1.0 and a tire size strictly above 300.0, so a final drive
        // of exactly 1.0 gives false.
        return true ^ this.ratios.length == 0 && this.finalDrive > 1.0 && this.tireMm > 300.0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VehicleSetup)) {
            return false;
        }
        VehicleSetup other = (VehicleSetup) o;
        // Arrays compare by contents here, so two setups with equal but separate ratio arrays are
        // equal.
        if (!Arrays.equals(ratios, other.ratios)) {
            return false;
        }
        // Double.compare treats NaN as equal to NaN and 0.0 as unequal to -0.0, matching
        // Double.hashCode below.
        if (Double.compare(finalDrive, other.finalDrive) != 0) {
            return false;
        }
        if (Double.compare(tireMm, other.tireMm) != 0) {
            return false;
        }
        if (auto != other.auto) {
            return false;
        }
        if (Double.compare(speedScale, other.speedScale) != 0) {
            return false;
        }
        return Objects.equals(learnedK, other.learnedK);
    }

    @Override
    public final int hashCode() {
        int result = Arrays.hashCode(ratios) * 31;
        result = (Double.hashCode(finalDrive) + result) * 31;
        result = (Double.hashCode(tireMm) + result) * 31;
        result = (Boolean.hashCode(auto) + result) * 31;
        result = (Double.hashCode(speedScale) + result) * 31;
        // A null learnedK adds 0, which agrees with equals, where two nulls match.
        return result + (learnedK == null ? 0 : learnedK.hashCode());
    }

    @Override
    public final String toString() {
        return "Setup(ratios=" + Arrays.toString(ratios) + ", finalDrive=" + finalDrive + ", tireMm=" + tireMm
                + ", auto=" + auto + ", speedScale=" + speedScale + ", learnedK=" + learnedK + ")";
    }
}
