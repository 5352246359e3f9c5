package com.zalrelia.core;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis of a grid: its values, the lookup that maps a coordinate to a
 * position, and the layers that tell which positions hold values.
 */
public final class TableAxis {
	public final int columnCount;
	/** The axis values; empty when there are none. */
	public final double[] axisValues;
	public final String xId;
	public final List labels;
	/** Layers whose counts tell which positions hold values. */
	public final ArrayList layers;

	/** Maps a coordinate to a position. */
	public final BinAxis lookup;

	public final int[] indices;

	public final int rowCount;

	public TableAxis(String xId, double[] centers, ArrayList layers, BinAxis lookup, int rows, int columns, List labels, int[] samples) {
		this.xId = xId;
		this.axisValues = centers;
		this.layers = layers;
		this.lookup = lookup;
		this.rowCount = rows;
		this.columnCount = columns;
		this.labels = labels;
		this.indices = samples;
	}

	/** Whether any layer has a positive count at the position. */
	public final boolean hasValueAt(int index) {
		if (!this.layers.isEmpty()) {
			for (Object layerElem : this.layers) {
				LaneSeries layer = (LaneSeries)layerElem;
				// A negative index or one past a layer's counts counts as empty instead of
				// throwing.
				if ((index >= 0) && (index < layer.counts.length) && (layer.counts[index] > 0)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Whether the axis has no values. */
	public boolean isEmpty() {
		return axisValues.length == 0;
	}

	/**
	 * The position nearest to the coordinate that holds a value, searching
	 * outward from the coordinate's own position; -1 if there is none.
	 */
	public int nearestIndex(double coordinate) {
		// An empty axis returns -1 before the lookup is consulted.
		if (this.isEmpty()) {
			return -1;
		}
		BinAxis axis = this.lookup;
		int center = axis.indexOf(coordinate);
		int size = axis.count;
		// Step off widens the search on both sides: off 0 tests the centre only, and off 2 from
		// centre 5 tests 3 and 7.
		for (int off = 0; off < size; off++) {
			int lower = center - off;
			int upper = center + off;
			boolean lowerReal = (lower >= 0) && hasValueAt(lower);
			boolean upperReal = (upper < axis.count) && hasValueAt(upper);
			if (lowerReal && upperReal) {
				double dl = Math.abs(axis.centerOf(lower) - (double)coordinate);
				double du = Math.abs(axis.centerOf(upper) - (double)coordinate);
				// When both sides hold a value, the closer centre wins. A tie goes to the lower
				// position.
				return (dl <= du) ? lower : upper;
			}
			if (lowerReal) {
				return lower;
			}
			if (upperReal) {
				return upper;
			}
		}
		return -1;
	}

}
