/*
 * Describes one scalar constant: its identity, display text, categories, units and range, the
 * location and layout of its raw value (data), and the equation applied to that value. Reading and
 * writing go through the attached context. evaluateRaw reads and decodes the stored number;
 * evaluate also runs it through the equation, with channels resolved from the context; setValue
 * passes a new value to TuneUtil.writeValue along with the current raw value. Until context is
 * set, every accessor returns null or false.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;
import app.tasks.TextHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class XdfConstant implements FlagSource, TableSpec {

    public final int uniqueId;
    public final String title;
    public final String description;
    public final ArrayList categories;
    public final String units;
    public final int decimals;
    public final Double min;
    public final Double max;
    public final XdfData data;
    public final DmeSession equation;

    public XdfConstant(int uniqueId, String title, String description, ArrayList categories, String units, int decimals, Double min, Double max, XdfData data, DmeSession equation) {
        Intrinsics.checkNotNullParameter(data, "data");
        this.uniqueId = uniqueId;
        this.title = title;
        this.description = description;
        this.categories = categories;
        this.units = units;
        this.decimals = decimals;
        this.min = min;
        this.max = max;
        this.data = data;
        this.equation = equation;
    }

    /**
     * The interface accessors cross over: name() returns description while description() returns
     * title, and items() gives the same list as categories().
     */
    @Override
    public final String name() {
        return this.description;
    }

    @Override
    public final String title() {
        return this.title;
    }

    @Override
    public final List categories() {
        return this.categories;
    }

    @Override
    public final String description() {
        return this.title;
    }

    @Override
    public final List items() {
        return this.categories;
    }

    public final boolean setValue(DataSource t, double value) {
        Intrinsics.checkNotNullParameter(t, "t");
        // Rejects NaN and both infinities, since their absolute value is not <= Double.MAX_VALUE.
        if (Math.abs(value) <= Double.MAX_VALUE) {
            XdfFile xdfFile = this.context;
            if (xdfFile != null) {
                Integer num = this.data.address;
                if (num != null) {
                    // The current raw value is read first and handed to writeValue with the
                    // resolved channels. The method returns true once writeValue has been called.
                    Integer readValue = xdfFile.readValue(t, num, this.data.sizeBytes());
                    if (readValue != null) {
                        int intValue = readValue;
                        Map resolveChannels = xdfFile.resolveChannels(t, this.equation);
                        TuneUtil.writeValue(t, intValue, this.data, this.equation, value, resolveChannels);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final Double evaluate(DataSource t) {
        Intrinsics.checkNotNullParameter(t, "t");
        XdfFile xdfFile = this.context;
        if (xdfFile != null) {
            Integer num = this.data.address;
            if (num != null) {
                Integer readValue = xdfFile.readValue(t, num, this.data.sizeBytes());
                if (readValue != null) {
                    // Decodes the raw integer according to the data layout, then applies the
                    // equation with channel values resolved for this source; evaluateRaw stops
                    // after the decode.
                    double readAsDouble = TuneUtil.readAsDouble(t, readValue, this.data);
                    DmeSession dmeSession = this.equation;
                    return dmeSession.evaluate(readAsDouble, xdfFile.resolveChannels(t, dmeSession));
                }
            }
        }
        return null;
    }

    public final Double evaluateRaw(DataSource t) {
        Intrinsics.checkNotNullParameter(t, "t");
        XdfFile xdfFile = this.context;
        if (xdfFile != null) {
            Integer num = this.data.address;
            if (num != null) {
                Integer readValue = xdfFile.readValue(t, num, this.data.sizeBytes());
                if (readValue != null) {
                    return TuneUtil.readAsDouble(t, readValue, this.data);
                }
            }
        }
        return null;
    }

    /**
     * Set after construction. It is left out of equals, hashCode and toString, and while it is
     * null the accessors return null or false.
     */
    public XdfFile context;

    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof XdfConstant)) return false;
        XdfConstant o = (XdfConstant) other;
        if (this.uniqueId != o.uniqueId) return false;
        // Calls the fields' own equals directly, so title, description, categories, units and
        // equation need to be non-null here, unlike min and max.
        if (!this.title.equals(o.title)) return false;
        if (!this.description.equals(o.description)) return false;
        if (!this.categories.equals(o.categories)) return false;
        if (!this.units.equals(o.units)) return false;
        if (this.decimals != o.decimals) return false;
        if (!Intrinsics.areEqual((Object) this.min, o.min)) return false;
        if (!Intrinsics.areEqual((Object) this.max, o.max)) return false;
        if (!Intrinsics.areEqual(this.data, o.data)) return false;
        return this.equation.equals(o.equation);
    }

    /**
     * Folds the same fields as equals, in the same order, with 31; a null min or max adds 0.
     */
    public int hashCode() {
        int m = Integer.hashCode(this.uniqueId) * 31;
        m = TextHelper.hashString(m, 31, this.title);
        m = TextHelper.hashString(m, 31, this.description);
        m = (m + this.categories.hashCode()) * 31;
        m = TextHelper.hashString(m, 31, this.units);
        m = TextHelper.hashInt(this.decimals, m, 31);
        Double mn = this.min;
        m = (m + (mn == null ? 0 : mn.hashCode())) * 31;
        Double mx = this.max;
        m = (m + (mx != null ? mx.hashCode() : 0)) * 31;
        m = (m + this.data.hashCode()) * 31;
        return m + this.equation.hashCode();
    }

    public String toString() {
        return "XdfConstant(uniqueId=" + this.uniqueId + ", title=" + this.title + ", description=" + this.description + ", categories=" + this.categories + ", units=" + this.units + ", decimals=" + this.decimals + ", min=" + this.min + ", max=" + this.max + ", data=" + this.data + ", equation=" + this.equation + ")";
    }
}
