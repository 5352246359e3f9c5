/*
 * Supplies a region's values by calling the loader's callback with this table's id and fitting the
 * returned array to the region's count.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import functions.Callback;

public final class NamedTable extends ArrayEvaluator {
    public final String id;

    public NamedTable(String id) {
        super();
        Intrinsics.checkNotNullParameter(id, "id");
        this.id = id;
    }

    @Override
    public final double[] evaluate(RegionLoader ctx) {
        double[] result;
        Object callback = ctx.loaded;
        String str = this.id;
        double[] values = (double[]) ((Callback) callback).call(str);
        // Pads with NaN or truncates to the region's length.
        if (values.length == ctx.count) {
            // A matching array is returned itself, not copied.
            result = values;
        } else {
            result = new double[ctx.count];
            for (int i = 0; i < ctx.count; i++) {
                // Example: count 4 and values {1, 2} give {1, 2, NaN, NaN}.
                result[i] = i < values.length ? values[i] : Double.NaN;
            }
        }
        return result;
    }
}
