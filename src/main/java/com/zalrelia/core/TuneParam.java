/*
 * Describes one tunable value: its identity and display text, the tune offsets it occupies, the
 * engine and firmware set it applies to, its allowed range and step, and two Callback conversions
 * between raw and display values. readValue reads a single byte through TuneData2 and passes it
 * through fromRaw. equals, hashCode and toString cover all twelve fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;
import collections.Collections2;
import functions.Callback;
import java.util.List;
import java.util.Set;

/**
 * One tunable parameter: where it sits in the tune, the engine and
 * firmwares it applies to, its value range and the raw conversions.
 */
public final class TuneParam {
    public final String id;
    public final String title;
    public final String unit;
    public final List offsets;
    public final EngineType engine;
    public final Set firmwares;
    public final Callback fromRaw;
    public final Callback toRaw;
    /**
     * The allowed range and step of the converted value; this class stores them but does not
     * enforce them.
     */
    public final double min;
    public final double max;
    public final double step;
    public final String warning;

    /** Reads the value at the first offset and converts it with [fromRaw]. */
    public final double readValue(TuneData2 tune) {
        Intrinsics.checkNotNullParameter(tune, "tune");
        // Only the first offset is read, even when the list holds several. The boxed byte goes to
        // fromRaw, whose result must be a Number.
        final Integer raw = tune.readByte(((Number) Collections2.first(offsets)).intValue());
        return ((Number) fromRaw.invoke(raw)).doubleValue();
    }

    public TuneParam(String id, String title, String unit, List offsets, EngineType engine, Set firmwares, Callback fromRaw, Callback toRaw, double min, double max, double step, String warning) {
        super();
        // Only engine is null-checked, yet hashCode calls id, offsets, firmwares, fromRaw and
        // toRaw directly, so those must be non-null before hashing.
        Intrinsics.checkNotNullParameter(engine, "engine");
        this.id = id;
        this.title = title;
        this.unit = unit;
        this.offsets = offsets;
        this.engine = engine;
        this.firmwares = firmwares;
        this.fromRaw = fromRaw;
        this.toRaw = toRaw;
        this.min = min;
        this.max = max;
        this.step = step;
        this.warning = warning;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TuneParam)) {
            return false;
        }
        final TuneParam other = (TuneParam) obj;
        if (!Intrinsics.areEqual(id, other.id)) {
            return false;
        }
        if (!Intrinsics.areEqual(title, other.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(unit, other.unit)) {
            return false;
        }
        if (!Intrinsics.areEqual(offsets, other.offsets)) {
            return false;
        }
        if (engine != other.engine) {
            return false;
        }
        if (!Intrinsics.areEqual(firmwares, other.firmwares)) {
            return false;
        }
        if (!Intrinsics.areEqual(fromRaw, other.fromRaw)) {
            return false;
        }
        if (!Intrinsics.areEqual(toRaw, other.toRaw)) {
            return false;
        }
        // Doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ.
        if (Double.compare(min, other.min) != 0) {
            return false;
        }
        if (Double.compare(max, other.max) != 0) {
            return false;
        }
        if (Double.compare(step, other.step) != 0) {
            return false;
        }
        if (!Intrinsics.areEqual(warning, other.warning)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31. warning is the only field
        // allowed to be null, and it adds 0 when it is.
        final int h1 = TextHelper.hashWithString(TextHelper.hashWithString(id.hashCode() * 31, 31, title), 31, unit);
        final int h2 = (offsets.hashCode() + h1) * 31;
        final int h3 = (engine.hashCode() + h2) * 31;
        final int h4 = (firmwares.hashCode() + h3) * 31;
        final int h5 = (fromRaw.hashCode() + h4) * 31;
        final int h6 = (toRaw.hashCode() + h5) * 31;
        final int h7 = TextHelper.hashWithDouble(min, h6, 31);
        final int h8 = TextHelper.hashWithDouble(max, h7, 31);
        final int h9 = TextHelper.hashWithDouble(step, h8, 31);
        final String text = warning;
        return h9 + (text == null ? 0 : text.hashCode());
    }

    @Override
    public final String toString() {
        // Lists every field in declaration order inside Param(...).
        final StringBuilder x = TextHelper.buildFiveParts(
                "Param(id=", id, ", title=", title, ", unit=");
        x.append(unit);
        x.append(", offsets=");
        x.append(offsets);
        x.append(", engine=");
        x.append(engine);
        x.append(", firmwares=");
        x.append(firmwares);
        x.append(", fromRaw=");
        x.append(fromRaw);
        x.append(", toRaw=");
        x.append(toRaw);
        x.append(", min=");
        x.append(min);
        x.append(", max=");
        x.append(max);
        x.append(", step=");
        x.append(step);
        x.append(", warning=");
        x.append(warning);
        x.append(")");
        return x.toString();
    }
}
