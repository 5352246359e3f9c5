/*
 * Fills a block of a double[][] map with values interpolated bilinearly from four corner weights.
 * MapEditor's outer selection indexes the first array dimension and is scaled on colStart..colEnd.
 * The inner selection indexes the second dimension and uses rowStart..rowEnd.
 */
package com.zalrelia.pages;

/** Bilinear fill between four corner values over the selected cells. */
public final class MatrixFiller implements p.l_2 {
    public final MapEditor model;
    public final int colStart;
    public final int rowEnd;
    public final double weightA;
    public final double weightB;
    public final double weightD;
    public final int colEnd;
    public final int rowStart;
    public final double weightC;

    public MatrixFiller(MapEditor mapEditor, int i, int i2, int i3, int i4, double d, double d2, double d3, double d4) {
        this.model = mapEditor;
        this.colStart = i;
        this.colEnd = i2;
        this.rowStart = i3;
        this.rowEnd = i4;
        this.weightA = d;
        this.weightB = d2;
        this.weightC = d3;
        this.weightD = d4;
    }

    @Override
    public final Object b(Object obj) {
        // Writes into m in place; only cells inside both selections change.
        double[][] m = (double[][]) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(m, "m");
        MapEditor mapEditor = this.model;
        t.b_2 r = mapEditor.outerSelection();
        int i = r.a;
        int i2 = r.b;
        // Both ranges are inclusive, and a start past its end skips the loop. innerSelection is
        // asked again for every outer index.
        if (i <= i2) {
            while (true) {
                t.b_2 p = mapEditor.innerSelection();
                int i3 = p.a;
                int i4 = p.b;
                if (i3 <= i4) {
                    while (true) {
                        // u and v are fractional positions, 0 at the start bound and 1 at the end.
                        // colEnd must differ from colStart and rowEnd from rowStart, or the
                        // division gives NaN or infinity.
                        double u = (double) (i - this.colStart) / (this.colEnd - this.colStart);
                        double v = (double) (i3 - this.rowStart) / (this.rowEnd - this.rowStart);
                        double[] coords = m[i];
                        double d2 = 1;
                        double oneMinusV = d2 - v;
                        double value1 = this.weightA * oneMinusV;
                        double oneMinusU = d2 - u;
                        double value2 = this.weightB * v * oneMinusU + value1 * oneMinusU;
                        double value3 = this.weightC * oneMinusV * u + value2;
                        // The result is A(1-u)(1-v) + B(1-u)v + C u(1-v) + D u v. So A sits at
                        // (colStart,rowStart), B at (colStart,rowEnd), C at (colEnd,rowStart) and
                        // D at (colEnd,rowEnd). With A=0, B=10, C=20, D=30 at u=v=0.5, each term
                        // weighs 0.25 and the cell gets 15.
                        coords[i3] = this.weightD * v * u + value3;
                        if (i3 == i4) {
                            break;
                        }
                        i3++;
                    }
                }
                if (i == i2) {
                    break;
                }
                i++;
            }
        }
        return kotlin.Unit.INSTANCE;
    }
}
