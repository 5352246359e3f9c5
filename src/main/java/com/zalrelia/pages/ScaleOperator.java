/*
 * Three-argument operation whose result depends only on the third, numeric argument and the amount
 * fixed at construction; the first two arguments are cast to Number, but their values are never
 * used.
 */
package com.zalrelia.pages;

public final class ScaleOperator implements p.q_2 {
    public final int mode;
    public final double amount;

    public ScaleOperator(double amount, int mode) {
        this.mode = mode;
        this.amount = amount;
    }

    @Override
    public final Object a(Object obj, Object obj2, Object obj3) {
        double d;
        double d2;
        switch (this.mode) {
            case 0:
                ((Number) obj).intValue();
                ((Number) obj2).intValue();
                double doubleValue = ((Number) obj3).doubleValue();
                // Mode 0 adds amount to the value.
                d = this.amount;
                Double valueOf = Double.valueOf(doubleValue + d);
                return valueOf;
            case 1:
                ((Number) obj).intValue();
                ((Number) obj2).intValue();
                double doubleValue2 = ((Number) obj3).doubleValue();
                d2 = this.amount;
                // Mode 1 treats amount as a percentage. Amount 10 on 50 gives (0.1 + 1) × 50 = 55,
                // and amount −100 gives 0.
                return Double.valueOf(((d2 / 100) + 1) * doubleValue2);
            default:
                ((Number) obj).intValue();
                ((Number) obj2).intValue();
                ((Number) obj3).doubleValue();
                // Any other mode ignores the value and returns amount, so it replaces the value
                // instead of adjusting it.
                d = this.amount;
                Double valueOf2 = Double.valueOf(d);
                return valueOf2;
        }
    }
}
