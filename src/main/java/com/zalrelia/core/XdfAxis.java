/*
 * Holds one axis definition, with its id, data, index count, units, decimals, labels, optional
 * link id and conversion equation, and gives it equals, hashCode and toString based on all eight
 * fields.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

import app.tasks.TextHelper;

import java.util.ArrayList;

public final class XdfAxis {

    public final String id;

    public final XdfData data;

    public final int indexCount;

    public final String units;

    public final Integer decimals;

    public final ArrayList labels;

    public final Integer linkId;

    /**
     * The equation is a DmeSession, whose toString gives the expression text for kind 2;
     * DmeSession keeps Object's equals, so two axes are equal only when they share the same
     * equation object.
     */
    public final DmeSession equation;

    public XdfAxis(String id, XdfData data, int indexCount, String units, Integer decimals, ArrayList labels, Integer linkId, DmeSession equation) {
        this.id = id;
        this.data = data;
        this.indexCount = indexCount;
        this.units = units;
        this.decimals = decimals;
        this.labels = labels;
        this.linkId = linkId;
        this.equation = equation;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof XdfAxis) {
                XdfAxis other = (XdfAxis) obj;
                // data, decimals and linkId may be null and are compared null-safely; a null id,
                // units, labels or equation on this axis makes equals throw, unless obj is this
                // same axis.
                if (id.equals(other.id) && Intrinsics.areEqual(data, other.data) && indexCount == other.indexCount
                        && units.equals(other.units) && Intrinsics.areEqual(decimals, other.decimals)
                        && labels.equals(other.labels) && Intrinsics.areEqual(linkId, other.linkId)
                        && equation.equals(other.equation)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Follows the same field order as equals, multiplying by 31 between fields and using 0 for
        // a null data, decimals or linkId; the equation adds its identity hash, which keeps
        // hashCode consistent with equals.
        int idHash = id.hashCode() * 31;
        int withData = (idHash + (data == null ? 0 : data.hashCode())) * 31;
        int withUnits = TextHelper.mixString(TextHelper.mixInt(indexCount, withData, 31), 31, units);
        int withDecimals = (withUnits + (decimals == null ? 0 : decimals.hashCode())) * 31;
        int withLabels = (labels.hashCode() + withDecimals) * 31;
        int withLink = (withLabels + (linkId != null ? linkId.hashCode() : 0)) * 31;
        return equation.hashCode() + withLink;
    }

    @Override
    public final String toString() {
        return "XdfAxis(id=" + id + ", data=" + data + ", indexCount=" + indexCount + ", units=" + units
                + ", decimals=" + decimals + ", labels=" + labels + ", linkId=" + linkId + ", equation=" + equation + ")";
    }
}
