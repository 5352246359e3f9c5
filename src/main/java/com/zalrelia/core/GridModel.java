/*
 * Describes one table of a tune definition and moves its cells between a DataSource and real
 * values. Row and column counts come from the data block, then the axes, with 1 as a floor;
 * addressOf turns a row and column into a byte offset from data.address and hands it to the
 * attached XdfFile's readValue. readValues and writeValue both need xdfFile set, resolve the
 * equation's channels once per call, and convert each cell through TuneUtil and the equation. Axis
 * labels fall back to plain indices while no file is attached.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.jvm.internal.Intrinsics;

/**
 * Two instances are equal when all twelve constructor fields match; xdfFile takes no part in
 * equals or hashCode, so attaching a file leaves both unchanged.
 */
public final class GridModel implements TableSpec {

    public final int id;
    public final String title;
    public final String description;
    /**
     * Stored as passed and returned as is by items().
     */
    public final ArrayList categories;
    public final String units;
    public final int decimals;
    /**
     * Either bound may be null; hashCode counts a null bound as 0.
     */
    public final Double min;
    public final Double max;
    public final XdfData data;
    public final DmeSession equation;
    /**
     * Either axis may be null, and then it can't supply a missing column or row count.
     */
    public final XdfAxis xAxis;
    public final XdfAxis yAxis;
    /** The owning file; while null, addresses and axis values can't be resolved. */
    public XdfFile xdfFile;

    public GridModel(final int id, final String title, final String description,
                     final ArrayList categories, final String units, final int decimals,
                     final Double min, final Double max, final XdfData data,
                     final DmeSession equation, final XdfAxis xAxis, final XdfAxis yAxis) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.categories = categories;
        this.units = units;
        this.decimals = decimals;
        this.min = min;
        this.max = max;
        this.data = data;
        this.equation = equation;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    @Override public String name() { return title; }

    @Override public String description() { return title; }

    /** Address of one cell, or null when there is no file or the data has no address. */
    public Integer addressOf(final DataSource t, final int row, final int col) {
        Intrinsics.checkNotNullParameter(t, "t");
        final XdfFile file = xdfFile;
        Integer dataAddress;
        // Without an attached file there is nothing to read through, so the result is null.
        if (file == null) {
            dataAddress = null;
        } else {
            dataAddress = data.address;
            // A data block with no address also yields null; readValues and writeValue treat that
            // as a table that can't be located.
            if (dataAddress == null) {
                dataAddress = null;
            } else {
                int rowByte;
                int colByte;
                final int base = dataAddress;
                final int rowCount = rowCount();
                final int cols = colCount();
                // Both strides are held in bits and divided by 8 below; zero or less means no
                // stride was set, and a packed layout is derived instead.
                final int majorStrideBytes = data.majorStrideBits;
                final int minorStrideBits = data.minorStrideBits;
                // With a minor stride the element step is minorStrideBits / 8, else the data's own
                // size; the read at the end still uses data.sizeBytes().
                int sizeBytes =
                        minorStrideBits > 0 ? (minorStrideBits / 8) : data.sizeBytes();
                // In column-major order a row step is one element and a column step is a whole
                // column: with 3 rows, 2-byte elements and no major stride the column step is 6,
                // so row 2, col 3 sits 2*2 + 3*6 = 22 bytes past base.
                if (data.columnMajor) {
                    final int rs = majorStrideBytes > 0
                            ? (majorStrideBytes / 8) : (rowCount * sizeBytes);
                    rowByte = row * sizeBytes;
                    colByte = col * rs;
                } else {
                    final int rs = majorStrideBytes > 0
                            ? (majorStrideBytes / 8) : (cols * sizeBytes);
                    rowByte = row * rs;
                    colByte = col * sizeBytes;
                }
                // Row and column are not range-checked here; the summed offset goes to readValue,
                // whose result is returned as is.
                dataAddress = file.readValue(t, base + rowByte + colByte, data.sizeBytes());
            }
        }
        return dataAddress;
    }

    @Override public List items() { return categories; }

    /** Same as {@link #colCount()}. */
    public int columnCount() { return colCount(); }

    /** The number of values along a row, the samples a graph of the map plots. */
    public int sampleCount() { return colCount(); }

    /** Same as {@link #readValues}. */
    public double[][] readGrid(final DataSource t) { return readValues(t); }

    /** Same as {@link #readValues}. */
    public double[][] valuesFor(final DataSource t) { return readValues(t); }

    /** Same as {@link #readValues}. */
    public double[][] readFrom(final DataSource t) { return readValues(t); }

    /** Same as {@link #readValues}: null when the table can't be located in t. */
    public double[][] resolve(final DataSource t) { return readValues(t); }

    /** Same as {@link #addressOf}: the tune index of one cell, or null. */
    public Integer valueAt(final DataSource t, final int row, final int col) { return addressOf(t, row, col); }

    /**
     * Takes data.cols, else the x axis's indexCount, else 1, and raises anything below 1 to 1, so
     * a declared 0 columns still gives 1; columnCount and sampleCount return the same number.
     */
    public int colCount() {
        Integer candidate = data.cols;
        if (candidate == null) {
            final XdfAxis axis = xAxis;
            candidate = axis == null ? null : axis.indexCount;
        }
        if (candidate == null) {
            candidate = 1;
        }
        if (candidate < 1) {
            candidate = 1;
        }
        return candidate;
    }

    /**
     * Compares every constructor field, with null-tolerant checks for the bounds, data and axes.
     */
    @Override
    public final boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof GridModel) {
                final GridModel other = (GridModel) o;
                if (id == other.id && title.equals(other.title) && description.equals(other.description)
                        && categories.equals(other.categories) && units.equals(other.units)
                        && decimals == other.decimals && Intrinsics.areEqual((Object) min, other.min) && Intrinsics.areEqual((Object) max, other.max)
                        && Intrinsics.areEqual(data, other.data) && equation.equals(other.equation)
                        && Intrinsics.areEqual(xAxis, other.xAxis) && Intrinsics.areEqual(yAxis, other.yAxis)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /** Labels for the x axis, or plain indices when there is no file. */
    public ArrayList xLabels(final DataSource t) {
        Intrinsics.checkNotNullParameter(t, "t");
        final XdfFile file = xdfFile;
        final java.util.ArrayList labels;
        // With a file, labels come from axisLabels for colCount entries.
        if (file != null) {
            labels = file.axisLabels(t, xAxis, colCount());
        } else {
            // Without one, the labels are the indices as text: 3 columns give "0", "1", "2".
            final int count = colCount();
            final java.util.ArrayList fallback =
                    new java.util.ArrayList(count);
            for (int index = 0; index < count; index++) {
                fallback.add(String.valueOf(index));
            }
            labels = fallback;
        }
        return labels;
    }

    /** Values along the x axis, or null when there is no file. */
    public ArrayList xValues(final DataSource t) {
        Intrinsics.checkNotNullParameter(t, "t");
        final XdfFile file = xdfFile;
        // Unlike xLabels there is no fallback, so callers must handle null; columnAxis passes it
        // straight on.
        return file == null ? null : file.axisValues(t, xAxis, colCount());
    }

    /** Labels for the y axis, or plain indices when there is no file. */
    public ArrayList yLabels(final DataSource t) {
        Intrinsics.checkNotNullParameter(t, "t");
        final XdfFile file = xdfFile;
        final java.util.ArrayList labels;
        // Same as xLabels, but using the y axis and rowCount.
        if (file != null) {
            labels = file.axisLabels(t, yAxis, rowCount());
        } else {
            final int count = rowCount();
            final java.util.ArrayList fallback =
                    new java.util.ArrayList(count);
            for (int index = 0; index < count; index++) {
                fallback.add(String.valueOf(index));
            }
            labels = fallback;
        }
        return labels;
    }

    /** Same as {@link #xValues}. */
    public List<Double> columnAxis(final DataSource t) { return xValues(t); }

    /** Same as {@link #yValues}. */
    public List<Double> rowAxis(final DataSource t) { return yValues(t); }

    /** Values along the y axis, or null when there is no file. */
    public ArrayList yValues(final DataSource t) {
        Intrinsics.checkNotNullParameter(t, "t");
        final XdfFile file = xdfFile;
        return file == null ? null : file.axisValues(t, yAxis, rowCount());
    }

    /** All cells converted through the equation, or null when the table can't be located. */
    public double[][] readValues(final DataSource t) {
        Intrinsics.checkNotNullParameter(t, "t");
        double[][] result;
        // Probes the last and then the first cell before allocating, so an unattached or
        // unaddressed table returns null instead of a partly filled grid.
        if (xdfFile == null) {
            result = null;
        } else if (addressOf(t, rowCount() - 1, colCount() - 1) == null
                || addressOf(t, 0, 0) == null) {
            result = null;
        } else {
            final XdfFile file = xdfFile;
            final DmeSession eq = equation;
            // Channels are resolved once and reused for every cell of this call.
            final Map channels = file.resolveChannels(t, eq);
            final int rows = rowCount();
            result = new double[rows][];
            // The result has rowCount rows of colCount values, indexed [row][col].
            for (int row = 0; row < rows; row++) {
                final int cols = colCount();
                final double[] rowData = new double[cols];
                for (int col = 0; col < cols; col++) {
                    final Integer address = addressOf(t, row, col);
                    Intrinsics.checkNotNull(address);
                    // Each cell is read as a double through TuneUtil using the data description,
                    // then passed through the equation to give the shown value.
                    rowData[col] = eq.evaluate(
                            TuneUtil.readAsDouble(t, address, data), channels);
                }
                result[row] = rowData;
            }
        }
        return result;
    }

    /**
     * Mirrors colCount using data.rows and the y axis, with the same floor of 1.
     */
    public int rowCount() {
        Integer candidate = data.rows;
        if (candidate == null) {
            final XdfAxis axis = yAxis;
            candidate = axis == null ? null : axis.indexCount;
        }
        if (candidate == null) {
            candidate = 1;
        }
        if (candidate < 1) {
            candidate = 1;
        }
        return candidate;
    }

    /**
     * Folds the same fields as equals with a multiplier of 31; null bounds and axes add 0.
     */
    @Override
    public final int hashCode() {
        int result = TextHelper.hashStepString(
                TextHelper.hashStepString(Integer.hashCode(id) * 31, 31, title), 31, description);
        result = TextHelper.hashStepString((categories.hashCode() + result) * 31, 31, units);
        result = TextHelper.hashStep(decimals, result, 31);
        result = (result + (min == null ? 0 : min.hashCode())) * 31;
        result = (result + (max == null ? 0 : max.hashCode())) * 31;
        result = (data.hashCode() + result) * 31;
        result = (equation.hashCode() + result) * 31;
        result = (result + (xAxis == null ? 0 : xAxis.hashCode())) * 31;
        return result + (yAxis != null ? yAxis.hashCode() : 0);
    }

    /**
     * Returns true only after a write was issued; false when row or col is out of range, v is NaN
     * or infinite, no file is attached, or the cell has no address, and nothing is written in any
     * of those cases.
     */
    public boolean writeValue(final DataSource t, final int row, final int col, final double v) {
        Intrinsics.checkNotNullParameter(t, "t");
        Integer address = null;
        // These checks run before addressOf, so an out-of-range cell never reaches the offset
        // arithmetic.
        if (row >= 0 && row < rowCount() && col >= 0 && col < colCount()
                && Double.isFinite(v)
                && xdfFile != null) {
            address = addressOf(t, row, col);
            if (address != null) {
                final XdfFile file = xdfFile;
                final int addr = address;
                final DmeSession eq = equation;
                final Map channels = file.resolveChannels(t, eq);
                // Turning v back into its stored form is left to TuneUtil, given the equation and
                // its channels.
                TuneUtil.writeValue(t, addr, data, eq, v, channels);
                // From here address only serves as the success flag for the return below.
                address = 1;
            } else {
                address = null;
            }
        }
        return address != null;
    }

    /**
     * The text starts with XdfTable( and labels the axes x and y.
     */
    @Override
    public final String toString() {
        return "XdfTable(uniqueId=" + id + ", title=" + title + ", description=" + description
                + ", categories=" + categories + ", units=" + units + ", decimals=" + decimals
                + ", min=" + min + ", max=" + max + ", data=" + data + ", equation=" + equation
                + ", x=" + xAxis + ", y=" + yAxis + ")";
    }

}
