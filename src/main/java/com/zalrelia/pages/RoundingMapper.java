/*
 * Rounds each Double input to the stored precision through MapEditor.roundTo; the MapEditor
 * argument is not kept.
 */
package com.zalrelia.pages;

public final class RoundingMapper
implements p.l_2 {
    public final int precision;

    public RoundingMapper(MapEditor mapEditor, int n) {
        this.precision = n;
    }

    @Override
    public final Object b(Object object) {
        return MapEditor.roundTo((Double)object, this.precision);
    }
}
