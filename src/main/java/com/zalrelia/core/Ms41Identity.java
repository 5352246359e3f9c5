/*
 * Result of probing an MS41 unit: variant, calibration and program ids, how the program descriptor
 * compared, whether the unit is the non-flash kind, and evidence text. DmeDetector turns a
 * descriptor of AGREES into a confirmed MS41 verdict. Before a write it refuses a unit with
 * nonFlash set and compares programNumber with the part number.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import kotlin.jvm.internal.Intrinsics;

public final class Ms41Identity {
    public final String variant;
    public final String calId;
    public final String programNumber;
    public final Ms41.Descriptor descriptor;
    public final boolean nonFlash;
    public final String evidence;

    public Ms41Identity(String variant, String calId, String programNumber, Ms41.Descriptor descriptor, boolean nonFlash, String evidence) {
        Intrinsics.checkNotNullParameter(descriptor, "descriptor");
        Intrinsics.checkNotNullParameter(evidence, "evidence");
        this.variant = variant;
        this.calId = calId;
        this.programNumber = programNumber;
        this.descriptor = descriptor;
        this.nonFlash = nonFlash;
        this.evidence = evidence;
    }

    public final String describe() {
        // nonFlash takes precedence over the descriptor. Only an AGREES descriptor shows the
        // variant and program number joined by a space; any other descriptor gives the unconfirmed
        // text.
        if (this.nonFlash) {
            return "MS41.0 non-flash";
        }
        if (this.descriptor == Ms41.Descriptor.AGREES) {
            return TextHelper.concatThree(this.variant, " ", this.programNumber);
        }
        return "MS41 unconfirmed";
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Ms41Identity) {
                Ms41Identity other = (Ms41Identity) obj;
                // programNumber and evidence use null-safe comparison, and descriptor is compared
                // by reference.
                if (this.variant.equals(other.variant) && this.calId.equals(other.calId) && Intrinsics.areEqual(this.programNumber, other.programNumber) && this.descriptor == other.descriptor && this.nonFlash == other.nonFlash && Intrinsics.areEqual(this.evidence, other.evidence)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int iHashString = TextHelper.hashString(this.variant.hashCode() * 31, 31, this.calId);
        String str = this.programNumber;
        // A null programNumber hashes as 0, matching the null-safe comparison in equals.
        return this.evidence.hashCode() + TextHelper.hashBoolean(this.nonFlash, (this.descriptor.hashCode() + ((iHashString + (str == null ? 0 : str.hashCode())) * 31)) * 31, 31);
    }

    public final String toString() {
        String str = this.variant;
        String str2 = this.calId;
        String str3 = this.programNumber;
        Ms41.Descriptor ms41Descriptor = this.descriptor;
        boolean z = this.nonFlash;
        String str4 = this.evidence;
        StringBuilder sbBuildFiveParts = TextHelper.buildFiveParts("Live(variant=", str, ", calId=", str2, ", programNumber=");
        sbBuildFiveParts.append(str3);
        sbBuildFiveParts.append(", descriptor=");
        sbBuildFiveParts.append(ms41Descriptor);
        sbBuildFiveParts.append(", nonFlash=");
        sbBuildFiveParts.append(z);
        sbBuildFiveParts.append(", evidence=");
        sbBuildFiveParts.append(str4);
        sbBuildFiveParts.append(")");
        return sbBuildFiveParts.toString();
    }
}
