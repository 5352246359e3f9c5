/*
 * Immutable value holder for boot identification: a hardware string and three numeric identifiers,
 * any of which may be null. Equality, hashing and the text form all cover the same four fields in
 * declaration order.
 */
package com.zalrelia.core;

import kotlin.jvm.internal.Intrinsics;

/** Boot identification: Siemens hardware string plus software, service and assembly numbers. */
public final class BootInfo {
    public final String siemensHw;
    public final Integer softwareNumber;
    public final Integer serviceNumber;
    public final Integer assemblyNumber;

    /**
     * Arguments map by position to siemensHw, softwareNumber, serviceNumber and assemblyNumber;
     * nothing is checked, so nulls are stored as given.
     */
    public BootInfo(String str, Integer num, Integer num2, Integer num3) {
        this.siemensHw = str;
        this.softwareNumber = num;
        this.serviceNumber = num2;
        this.assemblyNumber = num3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BootInfo)) {
            return false;
        }
        BootInfo bootInfo = (BootInfo) obj;
        // Intrinsics.areEqual treats two nulls as equal and null against a value as unequal, so
        // records missing the same fields still match.
        if (!Intrinsics.areEqual(this.siemensHw, bootInfo.siemensHw)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.softwareNumber, bootInfo.softwareNumber)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.serviceNumber, bootInfo.serviceNumber)) {
            return false;
        }
        if (Intrinsics.areEqual(this.assemblyNumber, bootInfo.assemblyNumber)) {
            return true;
        }
        return false;
    }

    public final int hashCode() {
        String str = this.siemensHw;
        int i = 0;
        // Nulls hash as 0 and each step multiplies the running total by 31; with every field null
        // the result is 0, and with only assemblyNumber = 5 it is 5.
        int iHashCode = (str == null ? 0 : str.hashCode()) * 31;
        Integer num = this.softwareNumber;
        int iHashCode2 = (iHashCode + (num == null ? 0 : num.hashCode())) * 31;
        Integer num2 = this.serviceNumber;
        int iHashCode3 = (iHashCode2 + (num2 == null ? 0 : num2.hashCode())) * 31;
        Integer num3 = this.assemblyNumber;
        if (num3 != null) {
            i = num3.hashCode();
        }
        return iHashCode3 + i;
    }

    public final String toString() {
        return "BootInfo(siemensHw=" + this.siemensHw + ", softwareNumber=" + this.softwareNumber + ", serviceNumber=" + this.serviceNumber + ", assemblyNumber=" + this.assemblyNumber + ")";
    }
}
