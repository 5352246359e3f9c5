/*
 * Holds one readable value with final fields: id and display text, an expression string, a size, a
 * min/max range, a decimal count and an address map. equals and hashCode cover every field.
 */
package com.zalrelia.core;

import java.util.Map;

public final class Sensor {

    public final String id;

    public final String title;

    public final String group;

    public final String unit;

    public final String expr;

    public final int size;

    public final double min;

    public final double max;

    public final int decimals;

    public final Map addresses;

    public Sensor(String id, String title, String group, String unit, String expr, int size, double min, double max, int decimals, Map addresses) {
        this.id = id;
        this.title = title;
        this.group = group;
        this.unit = unit;
        this.expr = expr;
        this.size = size;
        this.min = min;
        this.max = max;
        this.decimals = decimals;
        this.addresses = addresses;
    }

    /**
     * min and max are compared with Double.compare, so NaN equals NaN but 0.0 and -0.0 differ,
     * matching how they are hashed.
     */
    @Override
    public final boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Sensor) {
                Sensor other = (Sensor) o;
                if (id.equals(other.id) && title.equals(other.title) && group.equals(other.group) && unit.equals(other.unit)
                        && expr.equals(other.expr) && size == other.size && Double.compare(min, other.min) == 0
                        && Double.compare(max, other.max) == 0 && decimals == other.decimals && addresses.equals(other.addresses)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Folds the fields in with multiplier 31 in the order equals compares them, with two constant
     * false values after size; addresses is added last.
     */
    @Override
    public final int hashCode() {
        int hash = b.f_2.c(b.f_2.c(b.f_2.c(b.f_2.c(id.hashCode() * 31, 31, title), 31, group), 31, unit), 31, expr);
        int withFlags = b.f_2.d(false, b.f_2.d(false, b.f_2.b(size, hash, 31), 31), 31);
        int withMin = b.f_2.a(min, withFlags, 31);
        int withMax = b.f_2.a(max, withMin, 31);
        int withDecimals = b.f_2.b(decimals, withMax, 31);
        return addresses.hashCode() + withDecimals;
    }

    @Override
    public final String toString() {
        // Prints under the name StockParam and always shows signed=false and littleEndian=false,
        // neither of which is a field.
        StringBuilder builder = b.f_2.t("StockParam(id=", id, ", title=", title, ", group=");
        b.f_2.x(builder, group, ", unit=", unit, ", expr=");
        return builder.append(expr).append(", size=").append(size).append(", signed=false, littleEndian=false, min=")
                .append(min).append(", max=").append(max).append(", decimals=").append(decimals).append(", addresses=").append(addresses)
                .append(")").toString();
    }
}
