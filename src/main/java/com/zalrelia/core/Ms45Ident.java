/*
 * Value object for an MS45 identification response, holding the mode, the raw ident bytes, the
 * part number and an optional data reference. The variant is derived from a reference taken from
 * dataRef through Ms45VariantFinder. describe and getVariantLabel combine that variant with the
 * mode label and text fields into one display string. equals and hashCode cover all four fields.
 */
package com.zalrelia.core;

import app.tasks.TextHelper;
import java.util.Arrays;

public final class Ms45Ident {
    public final KwpMode mode;
    public final String partNumber;
    public final byte[] identRaw;
    public final String dataRef;

    public Ms45Ident(KwpMode mode, byte[] identRaw, String partNumber, String str) {
        this.mode = mode;
        this.identRaw = identRaw;
        this.partNumber = partNumber;
        this.dataRef = str;
    }

    /**
     * The part number segment is added only when the part number is non-empty, and the
     * data-reference segment only when dataRef is not null.
     */
    public final String describe() {
        String variantLabel = getVariantLabel();
        String label = this.mode.getLabel();
        String str = this.partNumber;
        String partText = str.length() > 0 ? TextHelper.prefixed("", str) : "";
        String str3 = this.dataRef;
        return variantLabel + "" + label + partText + (str3 != null ? TextHelper.prefixed("", str3) : "");
    }

    /** The variant's label, e.g. "MS45.1", or plain "MS45" when the variant is unknown. */
    public final String getModel() {
        // A null dataRef is looked up as an empty reference, which can only give UNKNOWN if the
        // finder has no variant for it.
        Ms45Variant variant = Ms45VariantFinder.findByHwRef(this.dataRef != null ? w.g_2.c0(7, this.dataRef) : "");
        return variant == Ms45Variant.UNKNOWN ? "MS45" : variant.getLabel();
    }

    public final String getSummary() {
        return describe();
    }

    /**
     * The lookup runs twice on the same reference: once to test for UNKNOWN and once to read the
     * label. An unknown variant adds no label text before the suffix is applied.
     */
    public final String getVariantLabel() {
        String hwRef = this.dataRef != null ? w.g_2.c0(7, this.dataRef) : "";
        String variantLabel;
        if (Ms45VariantFinder.findByHwRef(hwRef) == Ms45Variant.UNKNOWN) {
            variantLabel = "";
        } else {
            String ref = this.dataRef != null ? w.g_2.c0(7, this.dataRef) : "";
            variantLabel = Ms45VariantFinder.findByHwRef(ref).getLabel();
        }
        return TextHelper.suffixed(variantLabel, "");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Ms45Ident)) {
            return false;
        }
        Ms45Ident ms45Ident = (Ms45Ident) obj;
        if (this.mode != ms45Ident.mode) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.identRaw, ms45Ident.identRaw)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.partNumber, ms45Ident.partNumber)) {
            return false;
        }
        return kotlin.jvm.internal.Intrinsics.areEqual(this.dataRef, ms45Ident.dataRef);
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier chain over mode, raw bytes, part number and dataRef. A null
        // dataRef contributes 0, matching equals, which accepts two null references as equal.
        int hashCode = (Arrays.hashCode(this.identRaw) + (this.mode.hashCode() * 31)) * 31;
        int hashString = TextHelper.hashString(hashCode, 31, this.partNumber);
        String str = this.dataRef;
        return hashString + (str == null ? 0 : str.hashCode());
    }

    @Override
    public final String toString() {
        String arrays = Arrays.toString(this.identRaw);
        StringBuilder sb = new StringBuilder("Ms45Ident(mode=");
        sb.append(this.mode);
        sb.append(", identRaw=");
        sb.append(arrays);
        sb.append(", partNumber=");
        return TextHelper.appendToBuilderFour(sb, this.partNumber, ", dataRef=", this.dataRef, ")");
    }
}
