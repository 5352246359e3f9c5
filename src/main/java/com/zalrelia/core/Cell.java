/*
 * Holds one tune edit as an immutable value with 26 public final fields, set only through the
 * constructor. copyWith builds a variant of an existing Cell, replacing kind, on and the four
 * clamp and scale bounds according to a bit mask and carrying every other field across. equals,
 * hashCode and toString all walk the same 26 fields in constructor order, so a field added to one
 * of them has to be added to the other two and to copyWith. The four get methods are aliases that
 * return fields unchanged.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;
import app.tasks.TextHelper;

public final class Cell {
    /**
     * aboveBy and floorBy are primitive doubles, so they always hold a number; equals compares
     * them with Double.compare and hashCode folds them in through mixDouble.
     */
    public final double aboveBy;
    public final String aboveOf;
    public final boolean atLeastOriginal;
    public final boolean atMostOriginal;
    public final String base;
    /**
     * The Double fields clampMax, clampMin, scaleMax, scaleMin and shapeRow may be null; equals
     * treats two nulls as equal and hashCode counts a null as 0.
     */
    public final Double clampMax;
    public final Double clampMin;
    public final String firmware;
    public final double floorBy;
    public final String floorOf;
    public final String keepGapTo;
    public final String kind;
    public final Integer addr;
    public final String over;
    public final boolean onAtMostOriginal;
    /**
     * Declared as Object, so on can hold any value; equality uses that value's own equals, and
     * copyWith can put a Double here.
     */
    public final Object on;
    public final boolean optional;
    /**
     * A raw List kept by reference; equality and hashing follow the list's own equals and
     * hashCode, so element order matters under the List contract.
     */
    public final List rows;
    public final Double scaleMax;
    public final Double scaleMin;
    public final Double shapeRow;
    public final String stock;
    public final String title;
    public final String unlessOn;
    public final CellWhere where;
    public final String with;

    /**
     * Performs no checks: nulls are stored as given, and the rows list is kept rather than copied,
     * so changing that list afterwards changes this Cell's equality and hash.
     */
    public Cell(String firmware, String kind, String title, Object on, List rows, String unlessOn, Integer addr, String base, CellWhere where, String over, boolean optional, boolean atLeastOriginal, String stock, String with, String floorOf, double floorBy, String keepGapTo, String aboveOf, double aboveBy, Double shapeRow, Double clampMin, Double clampMax, boolean atMostOriginal, Double scaleMin, Double scaleMax, boolean onAtMostOriginal) {
        this.firmware = firmware;
        this.kind = kind;
        this.title = title;
        this.on = on;
        this.rows = rows;
        this.unlessOn = unlessOn;
        this.addr = addr;
        this.base = base;
        this.where = where;
        this.over = over;
        this.optional = optional;
        this.atLeastOriginal = atLeastOriginal;
        this.stock = stock;
        this.with = with;
        this.floorOf = floorOf;
        this.floorBy = floorBy;
        this.keepGapTo = keepGapTo;
        this.aboveOf = aboveOf;
        this.aboveBy = aboveBy;
        this.shapeRow = shapeRow;
        this.clampMin = clampMin;
        this.clampMax = clampMax;
        this.atMostOriginal = atMostOriginal;
        this.scaleMin = scaleMin;
        this.scaleMax = scaleMax;
        this.onAtMostOriginal = onAtMostOriginal;
    }

    /** Same as {@link #addr}: the address a byte edit writes at. */
    public final Integer getOffset() { return addr; }

    /** Same as {@link #on}: the value the edit writes (a hex string for byte edits). */
    public final Object getValue() { return on; }

    /** Same as {@link #firmware}: the side the edit is for, or "both". */
    public final String getTarget() { return firmware; }

    /** Same as {@link #title}: the table a table edit works on. */
    public final String getTable() { return title; }

    // A set bit in flags keeps the source's value for that field; a clear bit takes the given one.
    public static Cell copyWith(Cell source, Double on, Double clampMin, Double clampMax, Double scaleMin, Double scaleMax, int flags) {
        // Only the bits tested below are read; firmware, title, rows, addr, base, where and the
        // other remaining fields, onAtMostOriginal included, are always taken from source.
        String firmware = source.firmware;
        // A clear bit 2 does not use a parameter but sets kind to the literal "table_fill", so
        // flags of 0 turns any source into a table_fill edit.
        String kind = (flags & 2) != 0 ? source.kind : "table_fill";
        String title = source.title;
        // With bit 8 clear the Double argument becomes on, null included.
        Object newOn = (flags & 8) != 0 ? source.on : on;
        List rows = source.rows;
        String unlessOn = source.unlessOn;
        Integer addr = source.addr;
        String base = source.base;
        CellWhere where = source.where;
        String over = source.over;
        boolean optional = source.optional;
        boolean atLeastOriginal = source.atLeastOriginal;
        String stock = source.stock;
        String with = source.with;
        String floorOf = source.floorOf;
        double floorBy = source.floorBy;
        String keepGapTo = source.keepGapTo;
        String aboveOf = source.aboveOf;
        double aboveBy = source.aboveBy;
        Double shapeRow = source.shapeRow;
        // Example: flags 0x300002 keeps kind and both clamp bounds from source, and takes on,
        // scaleMin and scaleMax from the arguments.
        Double newClampMin = (flags & 0x100000) != 0 ? source.clampMin : clampMin;
        Double newClampMax = (flags & 0x200000) != 0 ? source.clampMax : clampMax;
        // atMostOriginal has no flag bit and is always copied; a 0x400000 bit in flags changes
        // nothing.
        boolean atMostOriginal = source.atMostOriginal;
        Double newScaleMin = (flags & 0x800000) != 0 ? source.scaleMin : scaleMin;
        Double newScaleMax = (flags & 0x1000000) != 0 ? source.scaleMax : scaleMax;
        return new Cell(firmware, kind, title, newOn, rows, unlessOn, addr, base, where, over, optional, atLeastOriginal, stock, with, floorOf, floorBy, keepGapTo, aboveOf, aboveBy, shapeRow, newClampMin, newClampMax, atMostOriginal, newScaleMin, newScaleMax, source.onAtMostOriginal);
    }

    /**
     * Compares all 26 fields. floorBy and aboveBy use Double.compare, the booleans are compared
     * directly, and the rest go through Intrinsics.areEqual.
     */
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof Cell)) {
            return false;
        }
        Cell that = (Cell) other;
        if (!Intrinsics.areEqual(this.firmware, that.firmware)) return false;
        if (!Intrinsics.areEqual(this.kind, that.kind)) return false;
        if (!Intrinsics.areEqual(this.title, that.title)) return false;
        if (!Intrinsics.areEqual(this.on, that.on)) return false;
        if (!Intrinsics.areEqual(this.rows, that.rows)) return false;
        if (!Intrinsics.areEqual(this.unlessOn, that.unlessOn)) return false;
        if (!Intrinsics.areEqual(this.addr, that.addr)) return false;
        if (!Intrinsics.areEqual(this.base, that.base)) return false;
        if (!Intrinsics.areEqual(this.where, that.where)) return false;
        if (!Intrinsics.areEqual(this.over, that.over)) return false;
        if (this.optional != that.optional) return false;
        if (this.atLeastOriginal != that.atLeastOriginal) return false;
        if (!Intrinsics.areEqual(this.stock, that.stock)) return false;
        if (!Intrinsics.areEqual(this.with, that.with)) return false;
        if (!Intrinsics.areEqual(this.floorOf, that.floorOf)) return false;
        // Double.compare counts NaN equal to NaN and 0.0 different from -0.0.
        if (Double.compare(this.floorBy, that.floorBy) != 0) return false;
        if (!Intrinsics.areEqual(this.keepGapTo, that.keepGapTo)) return false;
        if (!Intrinsics.areEqual(this.aboveOf, that.aboveOf)) return false;
        if (Double.compare(this.aboveBy, that.aboveBy) != 0) return false;
        // The cast to Object makes Kotlin pick areEqual(Object, Object), so Double.equals decides:
        // NaN equals NaN and 0.0 differs from -0.0, the same rules Double.hashCode follows.
        // Without the cast the Double overload compares primitive values with == and those rules
        // flip.
        if (!Intrinsics.areEqual((Object) this.shapeRow, that.shapeRow)) return false;
        if (!Intrinsics.areEqual((Object) this.clampMin, that.clampMin)) return false;
        if (!Intrinsics.areEqual((Object) this.clampMax, that.clampMax)) return false;
        if (this.atMostOriginal != that.atMostOriginal) return false;
        if (!Intrinsics.areEqual((Object) this.scaleMin, that.scaleMin)) return false;
        if (!Intrinsics.areEqual((Object) this.scaleMax, that.scaleMax)) return false;
        if (this.onAtMostOriginal != that.onAtMostOriginal) return false;
        return true;
    }

    public final int hashCode() {
        // firmware is dereferenced directly, so it must be non-null here; kind and title are
        // folded in through mixString with the multiplier 31.
        int result = TextHelper.mixString(TextHelper.mixString(this.firmware.hashCode() * 31, 31, this.kind), 31, this.title);
        Object obj = this.on;
        // Each nullable field adds 0 when null, then the running total is multiplied by 31 before
        // the next field, the usual polynomial hash.
        result = result + (obj == null ? 0 : obj.hashCode());
        result = result * 31;
        List list = this.rows;
        result = result + (list == null ? 0 : list.hashCode());
        result = result * 31;
        String unless = this.unlessOn;
        result = result + (unless == null ? 0 : unless.hashCode());
        result = result * 31;
        Integer addr = this.addr;
        result = result + (addr == null ? 0 : addr.hashCode());
        result = result * 31;
        String base = this.base;
        result = result + (base == null ? 0 : base.hashCode());
        result = result * 31;
        CellWhere where = this.where;
        result = result + (where == null ? 0 : where.hashCode());
        // The helpers take their arguments in differing orders (mixString gets the string after
        // the total, mixBoolean and mixDouble get their value before it), so keep each call as
        // written.
        result = TextHelper.mixString(result * 31, 31, this.over);
        int result2 = TextHelper.mixBoolean(this.optional, result, 31);
        result = TextHelper.mixBoolean(this.atLeastOriginal, result2, 31);
        String stock = this.stock;
        result = result + (stock == null ? 0 : stock.hashCode());
        result = result * 31;
        String with = this.with;
        result = result + (with == null ? 0 : with.hashCode());
        result = result * 31;
        String floor = this.floorOf;
        result = result + (floor == null ? 0 : floor.hashCode());
        result = TextHelper.mixDouble(this.floorBy, result * 31, 31);
        String gap = this.keepGapTo;
        result = result + (gap == null ? 0 : gap.hashCode());
        result = result * 31;
        String above = this.aboveOf;
        result = result + (above == null ? 0 : above.hashCode());
        result = TextHelper.mixDouble(this.aboveBy, result * 31, 31);
        Double shape = this.shapeRow;
        result = result + (shape == null ? 0 : shape.hashCode());
        result = result * 31;
        Double min = this.clampMin;
        result = result + (min == null ? 0 : min.hashCode());
        result = result * 31;
        Double max = this.clampMax;
        result = result + (max == null ? 0 : max.hashCode());
        result = TextHelper.mixBoolean(this.atMostOriginal, result * 31, 31);
        Double sMin = this.scaleMin;
        result = result + (sMin == null ? 0 : sMin.hashCode());
        result = result * 31;
        Double sMax = this.scaleMax;
        result = result + (sMax == null ? 0 : sMax.hashCode());
        // onAtMostOriginal is added last without a trailing multiply; Boolean.hashCode gives 1231
        // for true and 1237 for false.
        return Boolean.hashCode(this.onAtMostOriginal) + (result * 31);
    }

    public final String toString() {
        // Prints the prefix ModEdit( rather than the class name, then every field as name=value in
        // constructor order; null fields print as null.
        StringBuilder sb = new StringBuilder("ModEdit(firmware=");
        sb.append(this.firmware);
        sb.append(", kind=");
        sb.append(this.kind);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", on=");
        sb.append(this.on);
        sb.append(", rows=");
        sb.append(this.rows);
        sb.append(", unlessOn=");
        sb.append(this.unlessOn);
        sb.append(", addr=");
        sb.append(this.addr);
        sb.append(", base=");
        sb.append(this.base);
        sb.append(", where=");
        sb.append(this.where);
        sb.append(", over=");
        sb.append(this.over);
        sb.append(", optional=");
        sb.append(this.optional);
        sb.append(", atLeastOriginal=");
        sb.append(this.atLeastOriginal);
        sb.append(", stock=");
        sb.append(this.stock);
        sb.append(", with=");
        sb.append(this.with);
        sb.append(", floorOf=");
        sb.append(this.floorOf);
        sb.append(", floorBy=");
        sb.append(this.floorBy);
        sb.append(", keepGapTo=");
        sb.append(this.keepGapTo);
        sb.append(", aboveOf=");
        sb.append(this.aboveOf);
        sb.append(", aboveBy=");
        sb.append(this.aboveBy);
        sb.append(", shapeRow=");
        sb.append(this.shapeRow);
        sb.append(", clampMin=");
        sb.append(this.clampMin);
        sb.append(", clampMax=");
        sb.append(this.clampMax);
        sb.append(", atMostOriginal=");
        sb.append(this.atMostOriginal);
        sb.append(", scaleMin=");
        sb.append(this.scaleMin);
        sb.append(", scaleMax=");
        sb.append(this.scaleMax);
        sb.append(", onAtMostOriginal=");
        sb.append(this.onAtMostOriginal);
        sb.append(")");
        return sb.toString();
    }
}
