/*
 * Builds an axis scale from a range: a major step, minor ticks between majors, flags for round
 * ticks and ticks reaching a limit, and labels for the majors. Everything is computed once in the
 * constructor into final arrays. majorValues, labels and isAboveThreshold are indexed by major
 * tick; the other arrays are indexed by tick.
 */
package com.zalrelia.ui;

import com.zalrelia.core.TuneUtil;

import java.util.ArrayList;

public final class TickScale {
    public static final TickScale DEFAULT = new TickScale(0.0d, 1.0d, 1, Double.valueOf(1.0d), null, null, 96);
    public final String[] labels;
    public final double[] majorValues;
    public final double[] ticks;
    public final boolean[] isRoundTick;
    public final boolean[] isAtOrAboveLimit;
    public final boolean[] isAboveThreshold;

    public TickScale(double d, double d2, int i, Double d3, Double d4, Double d5, int i2) {
        // Bit 64 of the last argument drops d5, passing null, and the label divisor is 1. DEFAULT
        // passes 96, which has bit 64 set.
        this(d, d2, i, d3, d4, 1.0d, (i2 & 64) == 0 ? d5 : null);
    }

    public TickScale(double d, double d2, int i, Double d3, Double d4, double d5, Double d6) {
        double labelValue;
        double dNiceTick = (d3 != null && d3.doubleValue() > 0.0d) ? d3.doubleValue() : TuneUtil.niceTick(d2 - d, i);
        double d7 = 10;
        // Leading digit of the major step, rounded to one decimal
        double d8 = Math.round(dNiceTick / Math.pow(d7, Math.floor(Math.log10(dNiceTick))) * 10) / 10.0d;
        int i2 = (d8 == 2.5d || d8 == 5.0d) ? 5 : 2;
        double dCeil = Math.ceil((d / (dNiceTick / i2)) - 1.0E-6d) * (dNiceTick / i2);
        // Ticks start at the first minor multiple at or above d and run to d2, with 1e-6 slack
        // against rounding. For DEFAULT, step 1 and minor 0.5 give ticks 0, 0.5 and 1, with majors
        // 0 and 1.
        int iMax = Math.max(0, ((int) Math.floor(((d2 - dCeil) / (dNiceTick / i2)) + 1.0E-6d)) + 1);
        double[] dArr = new double[iMax];
        for (int i3 = 0; i3 < iMax; i3++) {
            dArr[i3] = (i3 * (dNiceTick / i2)) + dCeil;
        }
        this.ticks = dArr;
        this.isRoundTick = new boolean[iMax];
        for (int i4 = 0; i4 < iMax; i4++) {
            double d10 = dArr[i4] / dNiceTick;
            this.isRoundTick[i4] = Math.abs(d10 - ((double) ((long) Math.round(d10)))) < 1.0E-6d;
        }
        this.isAtOrAboveLimit = new boolean[iMax];
        for (int i5 = 0; i5 < iMax; i5++) {
            this.isAtOrAboveLimit[i5] = d4 != null && this.ticks[i5] >= d4.doubleValue() - 1.0E-9d;
        }
        ArrayList arrayList = new ArrayList();
        for (int i7 = 0; i7 < iMax; i7++) {
            if (this.isRoundTick[i7]) {
                arrayList.add(Double.valueOf(this.ticks[i7]));
            }
        }
        this.majorValues = e.q_2.a1(arrayList);
        int iDecimalPlaces = TuneUtil.decimalPlaces(dNiceTick / d5);
        String[] strArr = new String[arrayList.size()];
        for (int i8 = 0; i8 < arrayList.size(); i8++) {
            int places;
            // With d6 set, negative majors are labelled by magnitude times d6 with no decimals.
            // Other majors are divided by d5 and get the step's decimals.
            if (d6 != null && ((Number) arrayList.get(i8)).doubleValue() < -1.0E-9d) {
                labelValue = (-((Number) arrayList.get(i8)).doubleValue()) * d6.doubleValue();
                places = 0;
            } else {
                labelValue = ((Number) arrayList.get(i8)).doubleValue() / d5;
                places = iDecimalPlaces;
            }
            strArr[i8] = TuneUtil.formatFixedString(labelValue, places);
        }
        this.labels = strArr;
        boolean[] zArr = new boolean[arrayList.size()];
        for (int i9 = 0; i9 < arrayList.size(); i9++) {
            zArr[i9] = d4 != null && ((Number) arrayList.get(i9)).doubleValue() >= d4.doubleValue() - 1.0E-9d;
        }
        this.isAboveThreshold = zArr;
    }
}
