/*
 * Holds four optional row and column bounds as a value object with field-by-field equality,
 * hashing and a text form. Any bound may be null, and null bounds take part in equality and
 * hashing like any other value.
 */
package com.zalrelia.core;

import java.util.Objects;

/** Row and column bounds of a map-cell condition. */
public final class CellWhere {
    public final Double rowMin;
    public final Double rowMax;
    public final Double colMin;
    public final Double colMax;

    public CellWhere(Double rowMin, Double rowMax, Double colMin, Double colMax) {
        this.rowMin = rowMin;
        this.rowMax = rowMax;
        this.colMin = colMin;
        this.colMax = colMax;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CellWhere)) {
            return false;
        }
        CellWhere other = (CellWhere) o;
        // Objects.equals treats two null bounds as equal and uses Double.equals otherwise, so NaN
        // equals NaN while 0.0 and -0.0 differ.
        if (!Objects.equals(rowMin, other.rowMin)) {
            return false;
        }
        if (!Objects.equals(rowMax, other.rowMax)) {
            return false;
        }
        if (!Objects.equals(colMin, other.colMin)) {
            return false;
        }
        return Objects.equals(colMax, other.colMax);
    }

    @Override
    public final int hashCode() {
        // A null bound adds 0, matching equals where two nulls are equal, and each step multiplies
        // by 31 before the next field is added.
        int result = (rowMin == null ? 0 : rowMin.hashCode()) * 31;
        result = (result + (rowMax == null ? 0 : rowMax.hashCode())) * 31;
        result = (result + (colMin == null ? 0 : colMin.hashCode())) * 31;
        return result + (colMax != null ? colMax.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return "CellWhere(rowMin=" + rowMin + ", rowMax=" + rowMax + ", colMin=" + colMin + ", colMax=" + colMax + ")";
    }
}
