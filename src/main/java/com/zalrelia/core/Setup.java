/*
 * Holds six numbers about a car (massKg, cda, lossPct, gearRatios, finalDrive, tireMm) with value
 * equality, hashing and a readable toString.
 */
package com.zalrelia.core;

import java.util.Arrays;
import app.tasks.TextHelper;

public final class Setup {
    public final double cda;
    public final double finalDrive;
    public final double[] gearRatios;
    public final double lossPct;
    public final double massKg;
    public final double tireMm;

    public Setup(double massKg, double cda, double lossPct, double[] gearRatios, double finalDrive, double tireMm) {
        this.massKg = massKg;
        this.cda = cda;
        this.lossPct = lossPct;
        // The gearRatios array is kept by reference, so writing into it later changes this Setup's
        // equality and hash.
        this.gearRatios = gearRatios;
        this.finalDrive = finalDrive;
        this.tireMm = tireMm;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Setup)) {
            return false;
        }
        Setup setup = (Setup) other;
        // Double.compare makes NaN equal NaN and separates 0.0 from -0.0, the same rules
        // Double.hashCode follows in hashCode.
        if (Double.compare(this.massKg, setup.massKg) != 0) {
            return false;
        }
        if (Double.compare(this.cda, setup.cda) != 0) {
            return false;
        }
        if (Double.compare(this.lossPct, setup.lossPct) != 0) {
            return false;
        }
        // Arrays.equals compares the ratio arrays element by element, so two separate arrays with
        // the same ratios in the same order are equal.
        if (!Arrays.equals(this.gearRatios, setup.gearRatios)) {
            return false;
        }
        if (Double.compare(this.finalDrive, setup.finalDrive) != 0) {
            return false;
        }
        return Double.compare(this.tireMm, setup.tireMm) == 0;
    }

    public final int hashCode() {
        int h = Double.hashCode(this.massKg) * 31;
        int h2 = TextHelper.mixDouble(this.cda, h, 31);
        h2 = TextHelper.mixDouble(this.lossPct, h2, 31);
        // Arrays.hashCode hashes the ratio contents, matching Arrays.equals above; a null array
        // hashes to 0.
        int h3 = (Arrays.hashCode(this.gearRatios) + h2) * 31;
        h3 = TextHelper.mixDouble(this.finalDrive, h3, 31);
        return Double.hashCode(this.tireMm) + h3;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("Setup(massKg=");
        sb.append(this.massKg);
        sb.append(", cda=");
        sb.append(this.cda);
        sb.append(", lossPct=");
        sb.append(this.lossPct);
        sb.append(", gearRatios=");
        // Arrays.toString prints the ratios themselves, for example [3.72, 2.02], rather than the
        // array's identity.
        sb.append(Arrays.toString(this.gearRatios));
        sb.append(", finalDrive=");
        sb.append(this.finalDrive);
        sb.append(", tireMm=");
        sb.append(this.tireMm);
        sb.append(")");
        return sb.toString();
    }
}
