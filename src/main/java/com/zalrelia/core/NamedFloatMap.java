/*
 * Presents one frame's float array as a map from channel name to Double: FrameRecorder.columnIndex
 * turns a name into a column, then that slot is read. Unknown names, columns past the array end
 * and NaN slots all count as absent.
 */
package com.zalrelia.core;

/**
 * Frame values as a map keyed by channel name.
 */
public final class NamedFloatMap extends e.j_2 {
	/**
	 * Stored without copying, so later writes to the array show through the map.
	 */
	public final float[] values;

	public NamedFloatMap(float[] values) {
		this.values = values;
	}

	@Override
	public boolean containsKey(Object key) {
		if (!(key instanceof String)) {
			return false;
		}
		return get((String)key) != null;
	}

	@Override
	public boolean containsValue(Object value) {
		if (!(value instanceof Double)) {
			return false;
		}
		return super.containsValue(((Number)value).doubleValue());
	}

	@Override
	public Object get(Object key) {
		if (!(key instanceof String)) {
			return null;
		}
		Double entry = null;
		Integer index = (Integer)FrameRecorder.columnIndex.get((String)key);
		if ((index != null) && (index.intValue() < this.values.length) && (!Float.isNaN(this.values[index.intValue()]))) {
			entry = Double.valueOf(this.values[index.intValue()]);
		}
		return entry;
	}

	@Override
	public Object getOrDefault(Object key, Object defaultValue) {
		if (!(key instanceof String)) {
			return defaultValue;
		}
		return (Double)super.getOrDefault((String)key, ((Number)defaultValue).doubleValue());
	}
}
