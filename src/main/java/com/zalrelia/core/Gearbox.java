/*
 * Value holder for one gearbox definition: identifying text, its gear ratios and an automatic
 * flag. equals, hashCode and toString handle the ratio array by its contents, so two instances
 * built from equal arrays are equal and share a hash.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class Gearbox {
    public final String id;
    public final String name;
    public final String note;
    public final double[] ratios;
    public final boolean auto;

    public Gearbox(String id, String name, String note, double[] ratios, boolean auto) {
        this.id = id;
        this.name = name;
        this.note = note;
        this.ratios = ratios;
        this.auto = auto;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Gearbox) {
                Gearbox gearbox = (Gearbox) obj;
                // Arrays.equals compares the ratios element by element; equals on the arrays
                // themselves would compare identity only.
                if (Intrinsics.areEqual(this.id, gearbox.id) && Intrinsics.areEqual(this.name, gearbox.name) && Intrinsics.areEqual(this.note, gearbox.note) && Arrays.equals(this.ratios, gearbox.ratios) && this.auto == gearbox.auto) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Folds each field in with multiplier 31, using Arrays.hashCode for the ratios so the hash
        // agrees with equals.
        return Boolean.hashCode(this.auto) + ((Arrays.hashCode(this.ratios) + TextHelper.hashString(TextHelper.hashString(this.id.hashCode() * 31, 31, this.name), 31, this.note)) * 31);
    }

    public final String toString() {
        String str = this.id;
        String str2 = this.name;
        String str3 = this.note;
        // Arrays.toString prints the ratios as their values, for example [3.5, 2.1], instead of an
        // array identity.
        String str4 = Arrays.toString(this.ratios);
        boolean z = this.auto;
        StringBuilder sbBuildFiveParts = TextHelper.buildFiveParts("Gearbox(id=", str, ", name=", str2, ", note=");
        TextHelper.appendFourToBuilder(sbBuildFiveParts, str3, ", ratios=", str4, ", auto=");
        sbBuildFiveParts.append(z);
        sbBuildFiveParts.append(")");
        return sbBuildFiveParts.toString();
    }
}
